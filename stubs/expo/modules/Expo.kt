// Stand-in for Expo's Android host (see README): no Expo modules exist here.
package expo.modules

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>) = ReactHost(context, packageList)
}

/**
 * Only forwards to the wrapped delegate; Expo's wrapper also calls its modules' activity lifecycle
 * listeners.
 */
class ReactActivityDelegateWrapper(activity: ReactActivity, isNewArchitectureEnabled: Boolean, private val delegate: ReactActivityDelegate) :
  ReactActivityDelegate(activity, null) {
  override fun onCreate() = delegate.onCreate()
  override fun onResume() = delegate.onResume()
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = delegate.onActivityResult(requestCode, resultCode, data)
  override fun onBackPressed() = delegate.onBackPressed()
}

/** Would pass the application's lifecycle to Expo modules: there are none here. */
object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) { }
  fun onConfigurationChanged(application: Application, newConfig: Configuration) { }
}
