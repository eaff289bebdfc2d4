// Stand-in for React Native's module annotation (react-android can't run on the JVM; see README.md).
package com.facebook.react.module.annotations

annotation class ReactModule(val name: String)
