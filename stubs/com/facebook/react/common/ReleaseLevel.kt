// Stand-in for React Native's ReleaseLevel (see README).
package com.facebook.react.common

/**
 * React Native also has EXPERIMENTAL and CANARY.
 */
enum class ReleaseLevel { STABLE }
