// Stand-in for React Native's device event emitter (see README).
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  /** Keeps each event, name and data, for JavaScript to read. */
  class RCTDeviceEventEmitter {
    /**
     * React Native's emitter is an interface that sends to JavaScript and keeps nothing.
     */
    val events = ArrayList<Pair<String, Any?>>()
    fun emit(eventName: String, data: Any?) { events.add(eventName to data) }
  }
}
