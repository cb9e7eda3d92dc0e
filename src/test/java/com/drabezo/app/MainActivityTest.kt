/*
 * Drives MainActivity under Robolectric and reaches the DrabezoTools module through the React
 * context that the app's host builds when the activity is created, so every test first calls
 * setup() or create(). Every tool call gets the one shared promise, which appends its outcome to
 * settled, and tests assert on that list's order. Pickers are checked by catching the intent that
 * the activity started for a result and sending a result back with answer, which travels through
 * the activity, its delegate and the host to the module.
 */
package com.drabezo.app

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.speech.RecognizerIntent.*
import com.facebook.react.bridge.Promise
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Starts the app from its manifest and runs each job through the module that its host created. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /** What the promises settled with: the value, or "rejected CODE". */
  private val settled = ArrayList<Any?>()
  private val promise = object : Promise {
    override fun resolve(value: Any?) { settled.add(value) }
    override fun reject(code: String, message: String) { settled.add("rejected $code") }
    // A reject that carries a throwable is recorded exactly like a plain one, so the throwable
    // never reaches settled.
    override fun reject(code: String, message: String, throwable: Throwable) = reject(code, message)
  }
  /**
   * Only built here: the activity is not created until a test calls setup() or create().
   */
  private val controller = Robolectric.buildActivity(MainActivity::class.java)
  private val app get() = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * The context exists only after the activity's onCreate has started the host, so reading this
   * earlier fails on the !!.
   */
  private val tools get() = app.reactHost.currentReactContext!!.nativeModules["DrabezoTools"] as DrabezoToolsModule

  /**
   * Runs the tasks posted to the main looper, which is where work handed to UiThreadUtil and
   * broadcasts land.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()
  /** Calls a picker and returns the intent that it started. */
  private fun open(call: (Promise) -> Unit): Intent {
    call(promise)
    idle()
    // Fails with a NullPointerException if the call started no activity, since Robolectric then
    // gives null.
    return shadowOf(controller.get()).nextStartedActivityForResult.intent
  }
  /**
   * Robolectric finds the request code the intent was started with and calls onActivityResult,
   * which reaches the module's listeners through the delegate and host.
   */
  private fun answer(request: Intent, resultCode: Int, data: Intent?) = shadowOf(controller.get()).receiveResult(request, resultCode, data)

  @Test fun launchRunsAppThemeAndHostsTheTools() {
    controller.setup()
    assertEquals(R.style.AppTheme, shadowOf(controller.get()).callGetThemeResId())
    // releaseLevel is lateinit, so this also fails if nothing set it during launch.
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertEquals(mapOf("versionCode" to 21, "versionName" to "0.4.16"), tools.getConstants())
  }

  @Test fun recognizeAsksForTurkishSpeechAndResolvesTheFirstResult() {
    controller.setup()
    val request = open(tools::recognize)
    assertEquals(ACTION_RECOGNIZE_SPEECH, request.action)
    assertEquals(LANGUAGE_MODEL_FREE_FORM, request.getStringExtra(EXTRA_LANGUAGE_MODEL))
    assertEquals("tr-TR", request.getStringExtra(EXTRA_LANGUAGE))
    assertTrue(request.getBooleanExtra(EXTRA_PREFER_OFFLINE, false))
    assertEquals("Lütfen komutunuzu söyleyin.", request.getStringExtra(EXTRA_PROMPT))
    answer(request, RESULT_OK, Intent().putStringArrayListExtra(EXTRA_RESULTS, arrayListOf("annemi ara", "anneni ara")))
    // Only the first of the two results is resolved.
    assertEquals(listOf("annemi ara"), settled)
  }

  @Test fun recognizeSettlesEmptyCancelledAndBusyRequests() {
    controller.setup()
    val empty = open(tools::recognize)
    // Called while the first request is still open, so it is rejected BUSY at once, ahead of that
    // request's result.
    tools.recognize(promise)
    // RESULT_OK without data resolves an empty string rather than rejecting.
    answer(empty, RESULT_OK, null)
    // A new request is accepted here, so a settled request no longer counts as busy.
    answer(open(tools::recognize), RESULT_CANCELED, null)
    assertEquals(listOf("rejected BUSY", "", "rejected CANCELLED"), settled)
  }

  @Test fun recognizeRejectsWithNoActivityInFrontOrNoAppForTheIntent() {
    // create() starts the host but never resumes, so no activity is in front and this call is
    // rejected ACTIVITY.
    controller.create()
    tools.recognize(promise)
    controller.start().resume()
    // From here Robolectric throws ActivityNotFoundException when nothing resolves a started
    // intent.
    shadowOf(app).checkActivities(true)
    // Both calls are rejected UNAVAILABLE, so a failed start does not leave the module busy.
    repeat(2) { tools.recognize(promise); idle() }
    assertEquals(listOf("rejected ACTIVITY", "rejected UNAVAILABLE", "rejected UNAVAILABLE"), settled)
  }

  @Test fun pickContactReadsNameAndPhoneOfThePickedUri() {
    // Registers Contacts under the phone URI's authority, so the module's query on the picked URI
    // reaches it.
    Robolectric.setupContentProvider(Contacts::class.java, Phone.CONTENT_URI.authority)
    controller.setup()
    val request = open(tools::pickContact)
    assertEquals(Intent.ACTION_PICK, request.action)
    assertEquals(Phone.CONTENT_URI, request.data)
    answer(request, RESULT_OK, Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")))
    // RESULT_OK with an intent that carries no URI is rejected TOOLS.
    answer(open(tools::pickContact), RESULT_OK, Intent())
    assertEquals(listOf(mapOf("name" to "Ayşe Yılmaz", "phone" to "+90 555 010 2030"), "rejected TOOLS"), settled)
  }

  @Test fun volumeIsReadAndEmittedOnEveryChange() {
    controller.setup()
    val audio = app.getSystemService(AudioManager::class.java)!!
    // Robolectric applies this maximum to every stream, so music reads 7/15, about 0.467, and call
    // reads 15/15 = 1.0.
    shadowOf(audio).setStreamMaxVolume(15)
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 15, 0)
    tools.musicVolume(promise)
    assertEquals(7 / 15.0, settled.single() as Double, 1e-9)
    // events ends up with one pair, so the earlier setStreamVolume calls emitted nothing; only
    // this broadcast, delivered by idle(), makes the module emit.
    app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION"))
    idle()
    val events = app.reactHost.currentReactContext!!.getJSModule(RCTDeviceEventEmitter::class.java).events
    assertEquals(listOf("outputVolume" to mapOf("music" to 7 / 15.0, "call" to 1.0)), events)
  }

  @Test fun backFinishesOnSdk35AndMovesTheTaskBackOnSdk30() {
    val activity = controller.setup().get()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    val older = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Changed only after setup, so just the back press sees SDK 30.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    older.onBackPressed()
    // On SDK 30 the task goes to the back and the activity keeps running.
    assertFalse(older.isFinishing)
    assertTrue(shadowOf(older).isTaskMovedToBack)
  }

  /** The phone's contacts: one row of the columns asked for, in their order. */
  class Contacts : ContentProvider() {
    /**
     * Any column other than these two gives a null cell.
     */
    private val row = mapOf(Phone.DISPLAY_NAME to "Ayşe Yılmaz", Phone.NUMBER to "+90 555 010 2030")
    /**
     * The URI, selection and order are ignored, so any picked row id gives this same row; a null
     * projection fails on the !!.
     */
    override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
      MatrixCursor(columns).apply { addRow(columns!!.map { row[it] }) }
    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
  }
}
