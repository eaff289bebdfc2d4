/*
 * Declares the JavaScript-facing contract of a React Native module registered as "Pip". A concrete
 * subclass supplies every method body, and JavaScript calls them through the bridge; the support
 * check and the enter and exit calls report back through a Promise rather than a return value.
 */
package com.tordetix;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativePipSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this string, so JavaScript finds the module only under this exact name.
   */
  public static final String NAME = "Pip";

  public NativePipSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void addListener(String eventName);

  @ReactMethod
  public abstract void removeListeners(double count);

  @ReactMethod
  public abstract void isPipSupported(Promise promise);

  @ReactMethod
  public abstract void enterPictureInPicture(@Nullable ReadableMap options, Promise promise);

  @ReactMethod
  public abstract void exitPictureInPicture(Promise promise);
}
