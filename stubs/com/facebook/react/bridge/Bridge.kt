// Stand-in for React Native's bridge (see README): the calls that native modules make.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.react.modules.core.DeviceEventManagerModule

interface NativeModule {
  fun getName(): String
  fun invalidate() { }
}

/**
 * Drops the context; React Native's class keeps it for getReactApplicationContext().
 */
abstract class ReactContextBaseJavaModule(context: ReactApplicationContext) : NativeModule {
  open fun getConstants(): Map<String, Any> = emptyMap()
}

annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String)
  fun reject(code: String, message: String, throwable: Throwable)
}

interface ActivityEventListener {
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}

open class BaseActivityEventListener : ActivityEventListener {
  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) { }
}

class WritableMap : HashMap<String, Any?>() {
  fun putString(key: String, value: String?) { put(key, value) }
  fun putDouble(key: String, value: Double) { put(key, value) }
}

object Arguments {
  fun createMap() = WritableMap()
}

object UiThreadUtil {
  fun runOnUiThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
}

/** The modules by name, the activity in front, and the emitter whose events JavaScript reads. */
class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  val nativeModules = HashMap<String, NativeModule>()
  var currentActivity: Activity? = null
  private val listeners = ArrayList<ActivityEventListener>()
  private val emitter = DeviceEventManagerModule.RCTDeviceEventEmitter()

  fun addActivityEventListener(listener: ActivityEventListener) { listeners.add(listener) }
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
    listeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
  /**
   * Casts the one emitter to any asked type, so others throw ClassCastException; React Native
   * returns a JavaScript proxy.
   */
  fun <T> getJSModule(type: Class<T>): T = type.cast(emitter)
}
