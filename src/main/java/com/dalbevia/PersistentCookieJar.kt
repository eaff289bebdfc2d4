package com.dalbevia

import android.util.Log
import java.io.File
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar(private val cacheDir: File) : CookieJar {
    private val cookieStore = mutableMapOf<String, MutableList<Cookie>>()
    private val cookieFile = File(cacheDir, "cookies.json")
    private val TAG = "PersistentCookieJar"
    /**
     * Matches the four lowercase hex digits that escape writes with %04x.
     */
    private val escapePattern = """\\u([0-9a-f]{4})""".toRegex()

    init {
        // Load cookies on initialization
        loadCookies()
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val host = url.host
        val hostCookies = cookieStore[host] ?: mutableListOf()

        for (cookie in cookies) {
            // Within a host, cookies are matched by name alone: a new cookie with an existing name
            // replaces the old one in place, and any other cookie is appended.
            val idx = hostCookies.indexOfFirst { it.name == cookie.name }
            if (idx != -1) {
                hostCookies[idx] = cookie
            } else {
                hostCookies.add(cookie)
            }
        }

        cookieStore[host] = hostCookies
        saveCookies()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val host = url.host
        // Expired cookies are dropped before URL matching; when that shortens the host's list, the
        // store and file are rewritten without them.
        val hostCookies = cookieStore[host]?.filter { !hasExpired(it) } ?: emptyList()

        // Clean up expired cookies
        if (cookieStore[host]?.size != hostCookies.size) {
            cookieStore[host] = hostCookies.toMutableList()
            saveCookies()
        }

        // The host key is coarse, so each cookie's own domain, path and secure rules still decide
        // whether it is sent to this URL.
        return hostCookies.filter { it.matches(url) }
    }

    private fun saveCookies() {
        try {
            if (!cookieFile.exists()) {
                cookieFile.parentFile?.mkdirs()
                cookieFile.createNewFile()
            }

            // A simple custom JSON string builder without relying on external libraries
            val jsonBuilder = StringBuilder()
            jsonBuilder.append("{")

            cookieStore.entries.forEachIndexed { index, entry ->
                val host = entry.key
                val cookies = entry.value

                if (index > 0) {
                    jsonBuilder.append(",")
                }

                jsonBuilder.append("\"$host\":[")

                cookies.forEachIndexed { cookieIndex, cookie ->
                    if (cookieIndex > 0) {
                        jsonBuilder.append(",")
                    }

                    jsonBuilder.append("{")
                    // Names, values and paths are escaped, so a quote, comma, brace or bracket in them
                    // can't end a property, cookie or host when loading.
                    jsonBuilder.append("\"name\":\"${escape(cookie.name)}\",")
                    jsonBuilder.append("\"value\":\"${escape(cookie.value)}\",")
                    jsonBuilder.append("\"expiresAt\":${cookie.expiresAt},")
                    jsonBuilder.append("\"domain\":\"${cookie.domain}\",")
                    jsonBuilder.append("\"path\":\"${escape(cookie.path)}\",")
                    jsonBuilder.append("\"secure\":${cookie.secure},")
                    jsonBuilder.append("\"httpOnly\":${cookie.httpOnly},")
                    jsonBuilder.append("\"hostOnly\":${cookie.hostOnly}")
                    jsonBuilder.append("}")
                }

                jsonBuilder.append("]")
            }

            jsonBuilder.append("}")
            // The file is overwritten whole; a failure is only logged and leaves the in-memory
            // store unchanged.
            cookieFile.writeText(jsonBuilder.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save cookies", e)
        }
    }

    private fun loadCookies() {
        try {
            if (!cookieFile.exists() || cookieFile.length() == 0L) {
                return
            }

            // A very basic JSON parser - simplified version
            // This handles only our specific format and assumes well-formed input
            val jsonString = cookieFile.readText()

            // Extract host entries using simple pattern matching
            val hostPattern = """"([^"]+)":\s*\[(.*?)\]""".toRegex(RegexOption.DOT_MATCHES_ALL)
            // The lazy host pattern ends a host's list at the first ']' and this lazy pattern ends
            // a cookie at the first '}', so escape must hide those characters inside strings.
            val cookiePattern = """\{(.*?)\}""".toRegex(RegexOption.DOT_MATCHES_ALL)
            // A property value runs to the next comma or brace, and its quotes are trimmed
            // afterwards, so strings, numbers and booleans all arrive as plain text.
            val propertyPattern = """"([^"]+)":\s*([^,}]+)""".toRegex()

            hostPattern.findAll(jsonString).forEach { hostMatch ->
                val host = hostMatch.groupValues[1]
                val cookiesJson = hostMatch.groupValues[2]

                val cookies = mutableListOf<Cookie>()

                cookiePattern.findAll(cookiesJson).forEach { cookieMatch ->
                    val cookieJson = cookieMatch.groupValues[1]
                    val cookieProps = mutableMapOf<String, String>()

                    propertyPattern.findAll(cookieJson).forEach { propMatch ->
                        val key = propMatch.groupValues[1]
                        val value = propMatch.groupValues[2].trim('"').replace(escapePattern) { it.groupValues[1].toInt(16).toChar().toString() }
                        cookieProps[key] = value
                    }

                    val builder = Cookie.Builder()
                        // A cookie without a name, value or domain is skipped by return@forEach,
                        // which leaves only this cookie's lambda; a missing path defaults to /.
                        builder.name(cookieProps["name"] ?: return@forEach)
                        .value(cookieProps["value"] ?: return@forEach)
                        .domain(cookieProps["domain"] ?: return@forEach)
                        .path(cookieProps["path"] ?: "/")

                    // An expiry that is zero, negative or unparsable keeps the builder's default
                    // expiry.
                    cookieProps["expiresAt"]?.toLongOrNull()?.let { expiresAt ->
                        if (expiresAt > 0) builder.expiresAt(expiresAt)
                    }

                    if (cookieProps["secure"]?.lowercase() == "true") builder.secure()
                    if (cookieProps["httpOnly"]?.lowercase() == "true") builder.httpOnly()
                    if (cookieProps["hostOnly"]?.lowercase() == "true") builder.hostOnlyDomain(cookieProps["domain"] ?: return@forEach)

                    // If build throws for one cookie, the error is logged and only that cookie is
                    // skipped.
                    try {
                        cookies.add(builder.build())
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to restore cookie", e)
                    }
                }

                // A host whose cookies were all skipped gets no map entry. Any other error ends
                // the load, keeping the hosts parsed so far.
                if (cookies.isNotEmpty()) {
                    cookieStore[host] = cookies
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load cookies", e)
        }
    }

    /** JSON's \u escape for the characters at which the loader's patterns stop. */
    private fun escape(text: String) = text.replace("""[\\",{}\[\]]""".toRegex()) { "\\u%04x".format(it.value[0].code) }

    private fun hasExpired(cookie: Cookie): Boolean {
        // A cookie counts as expired once its expiry, in epoch milliseconds, is earlier than the
        // current time.
        return cookie.expiresAt < System.currentTimeMillis()
    }
}
