/*
 * Registers PipModule with React Native: the info provider advertises it under the name Pip, and
 * getModule builds a new instance when that name is requested.
 */
package com.tordetix

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class PipPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == PipModule.NAME) PipModule(reactContext) else null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider {
    val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
    // The module is registered as a TurboModule, created lazily, and cannot replace a module
    // already registered under the same name.
    moduleInfos[PipModule.NAME] = ReactModuleInfo(
      PipModule.NAME,
      PipModule.NAME,
      /*canOverrideExistingModule=*/ false,
      /*needsEagerInit=*/ false,
      /*isCxxModule=*/ false,
      /*isTurboModule=*/ true
    )
    moduleInfos
  }
}
