/*
 * Connects React Native JavaScript to speech recognition, contact phone picking and stream volume
 * levels. recognize and pickContact both call open, which stores the promise and request code in
 * pending and request. The activity-result listener registered in init later matches that code,
 * clears pending and settles the promise, so only one launch can be outstanding at a time.
 * Separately, a broadcast receiver registered in init emits an outputVolume event with music and
 * call levels on every volume broadcast, until invalidate unregisters it.
 */
package com.drabezo.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.provider.ContactsContract
import android.speech.RecognizerIntent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.DeviceEventManagerModule

class DrabezoToolsModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {
  /**
   * Promise of the outstanding launch; non-null means busy. The listener clears it before
   * settling, so a new launch can start right after.
   */
  private var pending: Promise? = null
  /**
   * Request code of the outstanding launch; it starts at 0, which neither launch uses.
   */
  private var request = 0
  /**
   * Each matching broadcast sends both levels, not only the stream that changed.
   */
  private val volumeReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) { emitVolume() }
  }

  init {
    ctx.addActivityEventListener(object : BaseActivityEventListener() {
      override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with another request code, or one arriving with nothing pending, is ignored
        // here.
        if (requestCode != request || pending == null) return
        val promise = pending!!
        pending = null
        // Any non-OK result code, such as the user backing out, rejects with CANCELLED for both
        // launches.
        if (resultCode != Activity.RESULT_OK) {
          promise.reject("CANCELLED", "İşlem iptal edildi.")
          return
        }
        try {
          if (requestCode == 0x190B) {
            // Resolves the first entry of the results list, or an empty string when data or the
            // list is missing or empty.
            val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull().orEmpty()
            promise.resolve(result)
            return
          }

          // Any other matching code is treated as a contact pick; a missing URI throws into the
          // catch below and rejects with TOOLS.
          val uri = data?.data ?: throw IllegalArgumentException("Kişi seçilmedi.")
          // The column order here fixes the getString indexes 0 and 1 below.
          val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
          val cursor = ctx.contentResolver.query(uri, projection, null, null, null)
          if (cursor == null) {
            promise.reject("CONTACT", "Kişi okunamadı.")
            return
          }
          // use closes the cursor on every path, including the throw when there is no row.
          cursor.use { cursor ->
            if (!cursor.moveToFirst()) throw IllegalArgumentException("Kişi bulunamadı.")
            promise.resolve(Arguments.createMap().apply {
              putString("name", cursor.getString(0))
              putString("phone", cursor.getString(1))
            })
          }
        } catch (error: Exception) {
          // The promise is already detached from pending, so it is settled exactly once.
          promise.reject("TOOLS", "Seçim tamamlanamadı.", error)
        }
      }
    })
    val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
    // Android 13 and later take an export flag here; older versions use the two-argument overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ctx.registerReceiver(volumeReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    else ctx.registerReceiver(volumeReceiver, filter)
  }

  override fun getName() = "DrabezoTools"
  /** Called when the React context is torn down, e.g. on a reload: a stale module stops emitting. */
  override fun invalidate() = ctx.unregisterReceiver(volumeReceiver)
  /**
   * Constants are read by JavaScript from the module; the values are fixed in code.
   */
  override fun getConstants(): Map<String, Any> = mapOf("versionCode" to 21, "versionName" to "0.4.16")

  /**
   * Each level is current divided by max, from 0.0 to 1.0; coercing max to at least 1 avoids
   * division by zero. For example, music at 7 of 15 gives about 0.467.
   */
  private fun levels(): Pair<Double, Double> {
    val audio = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val music = audio.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble() / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
    val call = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL).toDouble() / audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL).coerceAtLeast(1)
    return music to call
  }

  /**
   * Failures are swallowed so the broadcast receiver never throws.
   */
  private fun emitVolume() {
    try {
      val (music, call) = levels()
      ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("outputVolume", Arguments.createMap().apply {
        putDouble("music", music)
        putDouble("call", call)
      })
    } catch (_: Exception) { }
  }

  /**
   * BUSY and ACTIVITY rejections return early and leave pending and request untouched.
   */
  private fun open(intent: Intent, code: Int, p: Promise) {
    if (pending != null) return p.reject("BUSY", "Önce açık işlemi tamamlayın.")
    val activity = ctx.currentActivity ?: return p.reject("ACTIVITY", "Uygulamayı ön planda açın.")
    // pending and request are set before posting, so a second call is busy at once and the result
    // listener can match the code. If the launch throws, pending is reset.
    pending = p; request = code
    // The launch itself runs on the UI thread.
    UiThreadUtil.runOnUiThread {
      try { activity.startActivityForResult(intent, code) }
      catch (error: Exception) { pending = null; p.reject("UNAVAILABLE", "Bu cihazda uygun ücretsiz sistem uygulaması bulunamadı.", error) }
    }
  }

  /**
   * Free-form speech in the tr-TR locale with offline preferred; code 0x190B selects the speech
   * branch in the result listener.
   */
  @ReactMethod fun recognize(p: Promise) = open(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "tr-TR")
    .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
    .putExtra(RecognizerIntent.EXTRA_PROMPT, "Lütfen komutunuzu söyleyin."), 0x190B, p)
  /**
   * Picks from the phone data table, so the returned URI has the DISPLAY_NAME and NUMBER columns
   * read in the listener.
   */
  @ReactMethod fun pickContact(p: Promise) = open(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 0x190C, p)
  /**
   * Resolves only the music fraction, without using pending or an activity.
   */
  @ReactMethod fun musicVolume(p: Promise) = try { p.resolve(levels().first) } catch (error: Exception) { p.reject("VOLUME", "Ses seviyesi okunamadı.", error) }
  /**
   * No-op listener bookkeeping for JavaScript event emitters; emitVolume sends regardless of
   * listener count.
   */
  @ReactMethod fun addListener(event: String) { }
  @ReactMethod fun removeListeners(count: Int) { }
}
