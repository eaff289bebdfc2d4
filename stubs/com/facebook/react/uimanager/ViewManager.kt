// Stand-in for React Native's ViewManager (react-android can't run on the JVM; see README.md).
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
