// Stand-in for React Native's ViewManager (see README).
package com.facebook.react.uimanager

/**
 * Empty here; React Native's requires getName and createViewInstance.
 */
abstract class ViewManager<T, C>
