// Stand-in for React Native's host classes (see README): no JavaScript runs here.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
  fun createNativeModules(context: ReactApplicationContext): List<NativeModule>
  fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>>
}

/** The autolinked packages: none are native here. */
class PackageList(application: Application) {
  val packages = ArrayList<ReactPackage>()
}

interface ReactApplication {
  val reactHost: ReactHost
}

object ReactNativeApplicationEntryPoint {
  /** Would load React Native's native libraries, which don't exist here. */
  fun loadReactNative(context: Context) { }
}

/** Starts once: one context on the application, holding the modules of every package by name. */
class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  var currentReactContext: ReactApplicationContext? = null
    private set

  /**
   * Builds every module at once on the calling thread; React Native's start() runs in the
   * background and returns a task.
   */
  fun start() {
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context)
    packages.flatMap { it.createNativeModules(reactContext) }.forEach { reactContext.nativeModules[it.getName()] = it }
    currentReactContext = reactContext
  }

  fun onHostResume(activity: Activity) { currentReactContext?.currentActivity = activity }
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    currentReactContext?.onActivityResult(activity, requestCode, resultCode, data)
  }
}

open class ReactActivityDelegate(private val activity: ReactActivity, mainComponentName: String?) {
  private val host get() = (activity.application as ReactApplication).reactHost

  open fun onCreate() = host.start()
  open fun onResume() = host.onHostResume(activity)
  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = host.onActivityResult(activity, requestCode, resultCode, data)
  /** Whether JavaScript handled the back press: nothing does here. */
  open fun onBackPressed() = false
}
