/*
 * Checks PersistentCookieJar both through React Native's client provider and directly. Cookies
 * written to cookies.json in the cache directory reach a later client, go only to the host that
 * set them, replace earlier cookies of the same name, are dropped once expired, and follow secure
 * and path limits.
 */
package com.dalbevia

import com.facebook.react.modules.network.OkHttpClientProvider
import java.io.File
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersistentCookieJarTest {
    private val cacheDir = RuntimeEnvironment.getApplication().cacheDir

    /**
     * Closing the response frees the connection; the body is never read.
     */
    private fun OkHttpClient.get(url: String) = newCall(Request.Builder().url(url).build()).execute().close()

    @Test
    fun cookiesOutliveARestartForTheirHostOnly() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().addHeader("Set-Cookie", "session=abc").addHeader("Set-Cookie", "theme=dark"))
            // The three queued responses answer, in order, the first client's request and then the
            // restarted client's two.
            repeat(2) { server.enqueue(MockResponse()) }
            val url = server.url("/")

            // createClient uses the factory MainApplication set in onCreate, so this client
            // carries a PersistentCookieJar.
            OkHttpClientProvider.createClient().get(url.toString())
            assertTrue(File(cacheDir, "cookies.json").readText().contains("\"session\""))

            // A new client builds a new jar, which can only send the cookies by reading them back
            // from the file.
            val restarted = OkHttpClientProvider.createClient()
            restarted.get(url.toString())
            // This is the same server under a different host name, so it must get no Cookie
            // header.
            restarted.get(url.newBuilder().host("127.0.0.1").build().toString())
            // Skips the first client's request; the next two belong to the restarted client.
            server.takeRequest()
            assertEquals("session=abc; theme=dark", server.takeRequest().getHeader("Cookie"))
            assertNull(server.takeRequest().getHeader("Cookie"))
        }
    }

    @Test
    fun cookiesAreReplacedByNameAndDroppedWhenExpired() {
        val url = "http://example.com/".toHttpUrl()
        val jar = PersistentCookieJar(cacheDir)
        assertEquals(emptyList<Cookie>(), jar.loadForRequest(url))

        val cookie = Cookie.Builder().domain("example.com").name("id")
        // old expires at epoch millisecond 1, which is long past, so it is dropped and also kept
        // out of the file.
        jar.saveFromResponse(url, listOf(cookie.value("1").build(), Cookie.Builder().domain("example.com").name("old").value("x").expiresAt(1).build()))
        // Same name and domain as id=1, so id=2 takes its place.
        jar.saveFromResponse(url, listOf(cookie.value("2").build()))
        assertEquals(listOf("id=2"), jar.loadForRequest(url).map { "${it.name}=${it.value}" })
        assertFalse(File(cacheDir, "cookies.json").readText().contains("\"old\""))
        assertEquals(listOf("id=2"), PersistentCookieJar(cacheDir).loadForRequest(url).map { "${it.name}=${it.value}" })

        // The builder is shared, so admin=p keeps secure() from the line before. Plain http at /
        // gets neither cookie, while https at /admin gets all three in the order saved.
        val scoped = listOf(cookie.value("s").name("secure").secure().build(), cookie.value("p").name("admin").path("/admin").build())
        jar.saveFromResponse(url, scoped)
        assertEquals(listOf("id=2"), jar.loadForRequest(url).map { "${it.name}=${it.value}" })
        assertEquals(listOf("id=2", "secure=s", "admin=p"), jar.loadForRequest("https://example.com/admin/users".toHttpUrl()).map { "${it.name}=${it.value}" })
    }
}
