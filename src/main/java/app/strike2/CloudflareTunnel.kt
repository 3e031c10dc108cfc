package app.strike2

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import app.diagnostics.RecoveryCondition as Capability
import app.online.OnlineAccess
import net.Lines
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

class CloudflareTunnel(val context: Context, val settings: OnlineAccess) : CommandRunner {

    override fun getId(): String {
        return "Connecting to Cloudflare"
    }

    override fun getToken(): String? {
        return null
    }

    override fun getUrl(): String? {
        val hostname = settings.getHostname("cloudflare")
        if (hostname.isEmpty()) {
            return null
        }
        return "https://$hostname/"
    }

    override fun isEnabled(): Boolean {
        // This port matches the --metrics address in startProcess, so a 200 from /ready is the
        // tunnel's own readiness; any IOException, such as a refused connection when nothing
        // listens, reads as false.
        val httpURLConnection = URL("http://127.0.0.1:19889/ready").openConnection() as HttpURLConnection
        return try {
            // The 500 ms connect and read limits keep each probe short.
            httpURLConnection.connectTimeout = 500
            httpURLConnection.readTimeout = 500
            httpURLConnection.instanceFollowRedirects = false
            httpURLConnection.responseCode == 200
        } catch (e: IOException) {
            false
        } finally {
            httpURLConnection.disconnect()
        }
    }

    /**
     * Turns a cloudflared log line into a message for the user, or null when the line is ignored.
     */
    override fun readField(line: String): String? {
        var message = line
        val secret = settings.getSecret("cloudflare")
        // Lines starting with "{" are parsed as cloudflared JSON; levels other than error, fatal
        // and panic return null, and a non-empty "error" field wins over "message".
        if (message.startsWith("{")) {
            try {
                val jSONObject = JSONObject(message)
                if (jSONObject.optString("level") !in listOf("error", "fatal", "panic")) {
                    return null
                }
                val string = jSONObject.optString("error")
                message = if (string.isEmpty()) {
                    jSONObject.optString("message")
                } else {
                    string
                }
            } catch (e: JSONException) {
                // Not JSON after all: the raw line is used.
            }
        } else {
            // Only plain-text lines are trimmed; JSON fields are used as extracted.
            message = message.trim()
        }
        // Empty lines and shutdown or cancellation notices are dropped before any mapping.
        if (message.isEmpty() || message.contains("Initiating shutdown", true) || message.contains("context canceled", true)) {
            return null
        }
        // The checks run in order and the first match wins, so a line containing both "token" and
        // "x509:" gets the token message, and a dashboard timeout is caught here before the
        // generic timeout check below.
        if (message.contains("127.0.0.1:8090") && message.contains("connection refused", true)) {
            return "Strike's dashboard refused the tunnel connection"
        }
        if (message.contains("127.0.0.1:8090") && message.contains("timeout", true)) {
            return "Strike's dashboard did not answer the tunnel"
        }
        // This match is broad: any line mentioning "token" or "secret" lands here.
        if (message.contains("Unauthorized", true) || message.contains("token", true) || message.contains("secret", true)) {
            return "Cloudflare rejected the token. Update the setup"
        }
        if (message.contains("x509:", true)) {
            return "Cloudflare certificate check failed. Check the car's date and time"
        }
        if (message.contains("no such host", true) || message.contains("DNS", true) || message.contains("lookup", true) || message.contains("resolve SRV", true)) {
            return "Cloudflare could not be resolved. Check the car's connection"
        }
        if (message.contains("address already in use", true)) {
            return "The tunnel's local port is already in use"
        }
        if (message.contains("network is unreachable", true)) {
            return "The tunnel cannot reach the internet"
        }
        if (message.contains("i/o timeout", true) || message.contains("connection timed out", true)) {
            return "The connection to Cloudflare timed out"
        }
        if (message.contains("permission denied", true)) {
            return "Android denied the tunnel access"
        }
        // Only lines matching no fixed message reach here: the raw token is replaced, then the "s"
        // field of its Base64-decoded JSON; a missing "s" throws JSONException and is skipped.
        if (secret.isNotEmpty()) {
            message = message.replace(secret, "[redacted]")
            try {
                val bytes = Base64.getDecoder().decode(secret)
                val jSONObject2 = JSONObject(String(bytes, Charsets.UTF_8))
                val password = jSONObject2.getString("s")
                message = message.replace(password, "[redacted]")
            } catch (e: IllegalArgumentException) {
                // Malformed token: only the raw secret is redacted.
            } catch (e: JSONException) {
                // Malformed token: only the raw secret is redacted.
            }
        }
        // The redacted text has TOKEN_PATTERN matches and control characters replaced and is cut
        // to 240 characters before the 8-character prefix, so the result is at most 248
        // characters.
        return "Tunnel: " + RegexPatterns.CONTROL_CHAR_PATTERN.replace(RegexPatterns.TOKEN_PATTERN.replace(message, "[redacted]"), " ").take(240)
    }

    override fun getValue(line: String): String {
        val settings = this.settings
        val secret = settings.getSecret("cloudflare")
        var password = ""
        val strings: List<String>
        // With no secret there is nothing to redact.
        if (secret.isEmpty()) {
            strings = emptyList()
        } else {
            try {
                val bytes = Base64.getDecoder().decode(secret)
                // optString yields "" when "s" is absent; the filter below drops empty strings so
                // they are never passed as redaction targets.
                password = JSONObject(String(bytes, Charsets.UTF_8)).optString("s")
            } catch (e: IllegalArgumentException) {
                // Malformed token: only the raw secret is redacted.
            } catch (e: JSONException) {
                // Malformed token: only the raw secret is redacted.
            }
            strings = listOf(secret, password).filter { it.isNotEmpty() }
        }
        // sanitizeLine receives the raw secret, the decoded password when present, and the
        // configured hostname run through Lines.toLines.
        return ProcessUtils.sanitizeLine(line, strings, Lines.toLines(settings.getHostname("cloudflare")))
    }

    /**
     * Does nothing; the token reaches the tunnel only through the environment set in startProcess.
     */
    override fun authenticate(capability: Capability) {
    }

    override fun startProcess(): Process {
        val secret = settings.getSecret("cloudflare")
        val context = this.context
        // DNS settings come from the active network; with no active network, no STRIKE_DNS_*
        // variables are set.
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        val activeNetwork: Network? = connectivityManager.activeNetwork
        val linkProperties: LinkProperties? = if (activeNetwork != null) {
            connectivityManager.getLinkProperties(activeNetwork)
        } else {
            null
        }
        val file = File(context.applicationInfo.nativeLibraryDir, "libcloudflared.so")
        // The --metrics address is what isEnabled polls, and --output json produces the lines
        // readField parses.
        val processBuilder = ProcessBuilder(file.absolutePath, "tunnel", "--no-autoupdate", "--protocol", "http2", "--edge-ip-version", "4", "--metrics", "127.0.0.1:19889", "--loglevel", "error", "--output", "json", "--grace-period", "2s", "run")
        processBuilder.environment()["TUNNEL_TOKEN"] = secret
        processBuilder.environment()["STRIKE_PARENT_PIPE"] = "1"
        processBuilder.environment()["STRIKE_TCP_MSS"] = "1360"
        if (linkProperties != null) {
            val hostAddresses = linkProperties.dnsServers.mapNotNull { it.hostAddress }
            processBuilder.environment()["STRIKE_DNS_SERVERS"] = hostAddresses.joinToString(" ")
            if (linkProperties.isPrivateDnsActive) {
                processBuilder.environment()["STRIKE_DNS_TLS"] = "1"
                val privateDnsServerName = linkProperties.privateDnsServerName
                // When private DNS is active but has no server name, the name is set to "".
                processBuilder.environment()["STRIKE_DNS_NAME"] = privateDnsServerName ?: ""
            }
        }
        processBuilder.directory(context.filesDir)
        // Merging stderr into stdout puts all of cloudflared's output into the single stream
        // returned by start().
        processBuilder.redirectErrorStream(true)
        return processBuilder.start()
    }

    override fun start(): SignalingChannel {
        return super.start()
    }
}
