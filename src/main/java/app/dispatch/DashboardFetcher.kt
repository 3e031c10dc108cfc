package app.dispatch

import android.webkit.CookieManager

import kotlin.jvm.internal.FunctionReferenceImpl

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// Function reference to fetchFromDashboard: reads a local dashboard path, at most 64 MiB.
class DashboardFetcher(
    arity: Int,
    owner: Class<*>?,
    name: String,
    signature: String,
    flagsExtra: Int
) : FunctionReferenceImpl(arity, owner, name, signature, flagsExtra), q0.l_2<Any?, Any?> {

    companion object {
        @JvmField val fetcher = DashboardFetcher(
            1,
            UploadRules::class.java,
            "fetchFromDashboard",
            "fetchFromDashboard(Ljava/lang/String;)[B",
            1
        )
    }

    override fun d(p1: Any?): Any? {
        val path = p1 as String

        // The path is appended unchanged, so it must start with "/".
        val urlStr = "http://127.0.0.1:8090$path"
        val connection = try {
            val url = URL(urlStr)
            url.openConnection() as HttpURLConnection
        } catch (e: IOException) {
            // A malformed URL is an IOException too and also yields null.
            return null
        }
        try {
            connection.connectTimeout = 5000
            connection.readTimeout = 30000
            // Mirror the WebView's dashboard request.
            CookieManager.getInstance().getCookie(urlStr)?.let {
                connection.setRequestProperty("Cookie", it)
            }
            // Any status other than 200, including redirects, yields null.
            if (connection.responseCode != 200) return null
            val buffer = ByteArrayOutputStream()
            val chunk = ByteArray(16384)
            var len: Int
            var total = 0

            return connection.inputStream.use { input ->
                while (input.read(chunk).also { len = it } >= 0) {
                    total += len
                    // 67108864 bytes is 64 MiB. The check runs before writing, so an oversized
                    // body gives null, never a truncated array; exactly 64 MiB is accepted.
                    if (total > 67108864) {
                        return null
                    }
                    buffer.write(chunk, 0, len)
                }
                buffer.toByteArray()
            }
        } catch (e: IOException) {
            return null
        } finally {
            // Runs on every exit, including the early null returns.
            connection.disconnect()
        }
    }
}
