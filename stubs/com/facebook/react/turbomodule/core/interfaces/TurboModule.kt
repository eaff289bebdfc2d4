// Stand-in for React Native's TurboModule marker (react-android can't run on the JVM; see README.md).
package com.facebook.react.turbomodule.core.interfaces

interface TurboModule
