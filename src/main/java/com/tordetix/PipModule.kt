/*
 * Exposes Android picture-in-picture to React Native JavaScript through promise-based methods that
 * check device support, enter PiP with an optional aspect ratio, and leave it. Each method acts on
 * the current activity. It resolves false when there is nothing to do and rejects with code
 * PIP_ERROR when an exception is thrown. Entering and exiting also push events through sendEvent,
 * which depends on the count kept by addListener and removeListeners.
 */
package com.tordetix

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Rational
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule

@ReactModule(name = PipModule.NAME)
class PipModule(reactContext: ReactApplicationContext) :
  NativePipSpec(reactContext) {

  /**
   * Counted up by addListener and down by removeListeners, so events go to JS while any listener
   * is registered.
   */
  private var listenerCount = 0

  override fun getName(): String = NAME

  // Required for EventEmitter support
  override fun addListener(eventType: String) {
    listenerCount++
  }

  override fun removeListeners(count: Double) {
    // JS passes the number of removed listeners as a Double, which is truncated to Int before
    // subtracting.
    listenerCount -= count.toInt()
  }

  /**
   * Emits only while a listener is registered; otherwise the event is dropped and never queued.
   */
  private fun sendEvent(eventName: String, params: WritableMap) {
    if (listenerCount > 0) {
      reactApplicationContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(eventName, params)
    }
  }

  override fun isPipSupported(promise: Promise) {
    try {
      // A null activity or package manager resolves false rather than rejecting.
      val isSupported = currentActivity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) ?: false
      promise.resolve(isSupported)
    } catch (e: Exception) {
      promise.reject("PIP_ERROR", "Failed to check PiP support: ${e.message}")
    }
  }

  override fun enterPictureInPicture(config: ReadableMap?, promise: Promise) {
    try {
      // With no attached activity, the throw lands in the catch below, which emits onError and
      // rejects.
      val activity: Activity = currentActivity
          ?: throw Exception("Activity is null")
      
      // PictureInPictureParams needs API 26 (O), so older devices resolve false without an error.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val builder = PictureInPictureParams.Builder()
        
        // Apply aspect ratio if provided
        config?.let {
          if (it.hasKey("aspectRatio")) {
            val aspectRatio = it.getMap("aspectRatio")
            // If getMap yields null, width and height fall back to 16 and 9.
            val width = aspectRatio?.getDouble("width") ?: 16.0
            val height = aspectRatio?.getDouble("height") ?: 9.0
            // Both values are truncated to Int, so width 4.7 and height 3.2 give Rational(4, 3).
            builder.setAspectRatio(Rational(width.toInt(), height.toInt()))
          }
        }
        
        activity.enterPictureInPictureMode(builder.build())
        
        // The event fires as soon as the request returns, not when the system reports the mode
        // change.
        sendEvent("onEnterPip", Arguments.createMap())
        promise.resolve(true)
      } else {
        promise.resolve(false)
      }
    } catch (e: Exception) {
      // A failure is reported twice: first as an onError event carrying the message, then as a
      // promise rejection.
      val error = Arguments.createMap().apply {
        putString("error", e.message)
      }
      sendEvent("onError", error)
      promise.reject("PIP_ERROR", "Failed to enter PiP mode: ${e.message}")
    }
  }

  override fun exitPictureInPicture(promise: Promise) {
    try {
      val activity: Activity = currentActivity
          ?: throw Exception("Activity is null")
      
      if (activity.isInPictureInPictureMode) {
        // Bringing the activity to the front takes it out of picture-in-picture, back to full screen.
        activity.startActivity(Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        sendEvent("onExitPip", Arguments.createMap())
        promise.resolve(true)
      } else {
        // If the activity is not in picture-in-picture, this resolves false and emits no event.
        promise.resolve(false)
      }
    } catch (e: Exception) {
      // Unlike entering, a failure here emits no onError event.
      promise.reject("PIP_ERROR", "Failed to exit PiP mode: ${e.message}")
    }
  }

  companion object {
    /**
     * JS looks the module up by this name, and PipPackage matches on it too.
     */
    const val NAME = "Pip"
  }
}
