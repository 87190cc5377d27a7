/*
 * Builds and sends an OkHttp request: callers chain setters for method, headers, body and
 * encryption, then call execute, which fills their StringBuilder and returns the status code.
 * prepare turns the stored url, query params and body into the request, encrypting the body
 * through CryptHelper when asked, then clears body and params. Non-GET requests also get time,
 * verify, version and device headers. The client is built lazily on first send.
 */
package com.selnedor.rc.http

import android.provider.Settings
import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnedor.rc.core.AESEncrypt
import com.selnedor.rc.core.RcApp
import com.selnedor.rc.crypto.CryptHelper
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class HttpRequest(mUrl: String) {

    private val url: String
    private var client: OkHttpClient? = null
    private val httpClientDelegate = lazy {
        if (client == null) {
            val builder = OkHttpClient.Builder()
            // 5 second timeouts
            builder.connectTimeout(5, TimeUnit.SECONDS)
            builder.readTimeout(5, TimeUnit.SECONDS)
            builder.writeTimeout(5, TimeUnit.SECONDS)
            client = builder.build()
        }
        client!!
    }

    /**
     * Seconds since the epoch, taken once at construction, so the time header carries creation
     * time rather than send time.
     */
    private val timestamp: Long
    private val requestBuilder: Request.Builder
    private var method: HttpMethod? = null
    private var requestBody: String? = null

    private val queryParams = ArrayList<String>()
    private var encrypted = false
    private val deviceId: String

    enum class HttpMethod {
        GET,
        POST,
        PUT,
        DELETE,
        PATCH,
        HEAD
    }

    private val httpClient: OkHttpClient
        get() = httpClientDelegate.value

    init {
        timestamp = System.currentTimeMillis() / 1000
        requestBuilder = Request.Builder()
        method = HttpMethod.GET
        url = mUrl
        encrypted = false
        deviceId = Settings.Secure.getString(RcApp.instance.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun addHeader(name: String, value: String): HttpRequest {
        requestBuilder.addHeader(name, value)
        return this
    }

    fun setEncrypted(encrypted: Boolean): HttpRequest {
        this.encrypted = encrypted
        return this
    }

    fun setMethod(method: HttpMethod): HttpRequest {
        this.method = method
        return this
    }

    fun setBody(body: String, contentType: String): HttpRequest {
        this.requestBody = body
        return this
    }

    /**
     * An escaped backslash followed by n becomes a newline escape: a value holding a backslash
     * then n, written by toString as \\n, leaves as \n and reads as a newline.
     */
    fun setJsonBody(body: JSONObject): HttpRequest {
        var json = body.toString()
        json = json.replace("\\\\n", "\\n")

        setBody(json, "application/json; charset=utf-8")
        return this
    }

    /**
     * prepare runs outside the try, so its NullPointerException for PUT or PATCH without body
     * reaches the caller, while exceptions inside give 0. With encryption on, only a 200 with a
     * body appends the decrypted text, and other codes append nothing; unencrypted bodies are
     * appended whatever the code.
     */
    fun execute(resp: StringBuilder): Int {
        prepare(timestamp)

        if(method != HttpMethod.GET) {
            requestBuilder.addHeader("X-17MH-TIME", timestamp.toString())
            // The app's SHA256 signature hash, AES-encrypted, computed on each non-GET send.
            val str = AESEncrypt.encrypt(RcApp.instance.getSignatureHash("SHA256"))
            requestBuilder.addHeader("X-RC-VERIFY", str)
            requestBuilder.addHeader("X-17MH-VERSION", 7.toString())
            requestBuilder.addHeader("X-17MH-DEVICE", "2/$deviceId")
        }

        try {
            val response = httpClient.newCall(requestBuilder.build()).execute()
            if (HttpURLConnection.HTTP_OK == response.code && response.body != null && encrypted) {
                resp.append(CryptHelper.decrypt(response.body!!.string()))
                return response.code
            }

            if (encrypted) {
                response.close()
                return response.code
            }

            resp.append(response.body!!.string())
            return response.code
        } catch (ex: Exception) {
            Log.d("gw", "ex:" + ex)
        }

        return 0
    }

    private fun prepare(timestamp: Long) {

        // Params join after a question mark: a=1 and b=2 give url?a=1&b=2; with none the url stays
        // as is.
        requestBuilder.url(url + if (queryParams.size > 0) "?" + queryParams.joinToString("&") else "")

        // Unencrypted, a missing body becomes an empty string, which PUT and PATCH reject below.
        var bodyContent = if (encrypted)
            CryptHelper.encrypt(requestBody!!)
        else
            requestBody ?: ""

        when (method!!) {
            HttpMethod.GET -> {
                requestBuilder.get()
            }
            HttpMethod.POST -> requestBuilder.post(bodyContent.toRequestBody())
            HttpMethod.PUT -> {
                if (bodyContent.isEmpty()) {
                    throw NullPointerException("PUT: No body content found")
                }
                requestBuilder.put(bodyContent.toRequestBody())
            }
            HttpMethod.DELETE -> {
                if (bodyContent.isEmpty()) {
                    // DELETE with an empty body
                    requestBuilder.delete("".toRequestBody())
                } else {
                    requestBuilder.delete(bodyContent.toRequestBody())
                }
            }
            HttpMethod.PATCH -> {
                if (bodyContent.isEmpty())
                    throw NullPointerException("PATCH: No body content found")

                requestBuilder.patch(bodyContent.toRequestBody())
            }
            HttpMethod.HEAD -> {
                requestBuilder.head()
            }
        }

        // A second execute therefore sends no body or params unless they are set again.
        requestBody = null
        queryParams.clear()
    }

    companion object RequestFactory {
        fun create(url: String): HttpRequest {
            return HttpRequest(url)
        }
    }

}
