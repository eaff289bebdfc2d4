// Stand-in for React Native networking's client provider (react-android can't run on the JVM; see
// README.md).
package com.facebook.react.modules.network

import okhttp3.OkHttpClient

fun interface OkHttpClientFactory {
    fun createNewNetworkModuleClient(): OkHttpClient
}

object OkHttpClientProvider {
    private var factory: OkHttpClientFactory? = null

    @JvmStatic
    fun setOkHttpClientFactory(factory: OkHttpClientFactory) {
        this.factory = factory
    }

    /** The client networking makes its requests with: the factory's, when one is set. */
    @JvmStatic
    fun createClient(): OkHttpClient = factory?.createNewNetworkModuleClient() ?: OkHttpClient()
}
