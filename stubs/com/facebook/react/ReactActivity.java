// Stand-in for React Native's ReactActivity (see README): hands its lifecycle to the delegate.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Only create, resume, results and back reach the delegate; React Native's ReactActivity also
 * forwards pause and destroy.
 */
public abstract class ReactActivity extends Activity {
  private final ReactActivityDelegate delegate = createReactActivityDelegate();

  protected abstract String getMainComponentName();
  protected abstract ReactActivityDelegate createReactActivityDelegate();

  @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); delegate.onCreate(); }
  @Override protected void onResume() { super.onResume(); delegate.onResume(); }
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    delegate.onActivityResult(requestCode, resultCode, data);
  }
  @Override public void onBackPressed() { if (!delegate.onBackPressed()) invokeDefaultOnBackPressed(); }
  public void invokeDefaultOnBackPressed() { super.onBackPressed(); }
}
