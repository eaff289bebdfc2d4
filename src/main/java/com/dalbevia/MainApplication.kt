/*
 * Acts as the app's Application and React host. It lists the three packages whose modules
 * JavaScript can reach, and at start it gives React Native networking a client that keeps cookies
 * under the cache directory.
 */
package com.dalbevia

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.network.OkHttpClientProvider
import com.tordetix.PipPackage
import okhttp3.OkHttpClient

class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> =
        listOf(PipPackage(), FullScreenPackage(), ChromecastPackage())
  }

  override fun onCreate() {
    super.onCreate()
    // React Native networking's requests keep their cookies across starts.
    OkHttpClientProvider.setOkHttpClientFactory {
      // Each new client gets its own jar on the same directory, so it sees the cookies earlier
      // clients saved.
      OkHttpClient.Builder().cookieJar(PersistentCookieJar(cacheDir)).build()
    }
  }
}
