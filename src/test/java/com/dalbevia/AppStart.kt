package com.dalbevia

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches the app as Android does, then makes JavaScript's first call in its place.
 * Run with `mvn -B -q test -Dtest=AppStart`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launch().get()
        // initializeCast runs off the main thread as React Native would call it, and its
        // main-thread work runs before the prints.
        js(activity.module<ChromecastModule>("ChromecastModule")::initializeCast)
        println("Started ${activity.application.javaClass.name} and ${activity.javaClass.name}")
        println("Component: ${activity.reactActivityDelegate.mainComponentName}")
        println("Modules: ${activity.reactContext.moduleNames.joinToString()}")
        // Events print in the order they were emitted, with payloads as sent.
        activity.reactContext.emittedEvents.forEach { (name, data) -> println("Event: $name $data") }
    }
}
