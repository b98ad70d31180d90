/*
 * Builds and sends the app's backend HTTP calls. Each public method starts from getApiUrl, which
 * picks the base host from a stored preference and an optional system-property override. The
 * method then appends its own path and query parts and hands the request to the inherited
 * executeAndParseResponse, with a reply type built from mapper. Every request passes through the
 * interceptor from configureHttpClient, which stamps device and app headers and adds Basic
 * credentials from app.appState when the request carries none. getSelf sends its own credentials,
 * so it works before login; the other calls rely on the interceptor and get a local 401 while
 * logged out.
 */
package de.belsara.portaadminapp.data

import android.provider.Settings
import android.util.Base64
import de.belsara.androidlib.AbstractApi
import de.belsara.androidlib.BackendException
import de.belsara.portaadminapp.PortaAdminApp
import de.belsara.portaadminapp.viewmodels.PreferenceKeys
import de.belsara.portaadminapp.viewmodels.prefsDataStore
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class Api(private val app: PortaAdminApp) : AbstractApi() {
    /**
     * This is the per-device identifier from the system settings. It is sent as the client_id
     * query parameter on login and as the client-id header on every request.
     */
    private fun getAndroidId(): String =
        Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)

    private fun getApiUrl(): HttpUrl.Builder {
        // The preference is read once, blocking the calling thread until the first value arrives.
        // An IOException while reading counts as empty preferences, which gives an empty string
        // and so the non-dev host. Any other exception propagates to the caller.
        val backendSystem = runBlocking {
            app.prefsDataStore.data
                .catch { exception ->
                    if (exception is IOException) {
                        emit(emptyPreferences())
                    } else {
                        throw exception
                    }
                }
                .map { prefs ->
                    prefs[PreferenceKeys.BACKEND_SYSTEM] ?: ""
                }.first()
        }

        val apiUrl = HttpUrl.Builder()
        apiUrl.scheme("https")
        // Only the exact value "dev" selects the dev host. An empty, missing or any other value
        // falls through to the other host.
        if (backendSystem == "dev") {
            apiUrl.host("dev-server.example")
        } else {
            apiUrl.host("dispatching.example")
        }
        // A JVM system property named after the host (e.g. -Ddispatching.example=http://127.0.0.1:8085)
        // sends that host's requests to another base URL, such as a local replacement backend.
        System.getProperty(apiUrl.build().host)?.toHttpUrl()?.let {
            apiUrl.scheme(it.scheme).host(it.host).port(it.port)
        }
        // This is added after any override, so every endpoint path starts with api, e.g.
        // /api/Self.
        apiUrl.addPathSegment("api")
        return apiUrl
    }

    @Throws(BackendException::class)
    public fun getSelf(username: String?, password: String): OperatorUser {
        val apiUrl = getApiUrl()
        apiUrl.addPathSegments("Self")
        apiUrl.addQueryParameter("client_id", getAndroidId())
        apiUrl.addQueryParameter("app_id", "ExternApp")

        val url = apiUrl.build().toString()
        val builder = Request.Builder().url(url)
        // NO_WRAP keeps line breaks out of the encoded value, since they would break the header.
        // For example, "a:b" encodes to YTpi. A null username is written as the text null by the
        // string template.
        val basicAuth = Base64.encode(
            "$username:$password".toByteArray(),
            Base64.NO_WRAP
        )
        // Because Authorization is set here, the interceptor leaves it alone, so login checks
        // these credentials rather than the ones stored in app state.
        builder.header("Authorization", "Basic ${String(basicAuth, Charsets.UTF_8)}")

        val operatorUser = executeAndParseResponse<OperatorUser>(
            builder.build(),
            mapper.typeFactory.constructType(OperatorUser::class.java)
        )!!

        // A reply whose roles are null or lack PORTA_ADMIN becomes a 403 BackendException, so
        // callers see it like a forbidden response even though the HTTP call succeeded.
        if (operatorUser.roles == null || !operatorUser.roles!!.contains("PORTA_ADMIN")) {
            throw BackendException(403, "User ist kein PortaAdmin")
        }

        return operatorUser
    }

    @Throws(BackendException::class)
    public fun getPortaUsers(): List<UserPorta> {
        val apiUrl = getApiUrl()
        apiUrl.addPathSegments("Self")
        apiUrl.addPathSegments("UserPorta")

        val url = apiUrl.build().toString()
        // No credentials are set here; the interceptor supplies them from app state, or answers
        // 401 itself when not logged in.
        val builder = Request.Builder().url(url)

        return executeAndParseResponse(
            builder.build(),
            mapper.typeFactory.constructCollectionLikeType(
                MutableList::class.java,
                UserPorta::class.java
            )
        )!!
    }

    @Throws(BackendException::class)
    public fun getPortaLogs(vararg userids: Long): List<PortaLog> {
        val apiUrl = getApiUrl()
        apiUrl.addPathSegments("Self")
        apiUrl.addPathSegments("Porta")
        apiUrl.addPathSegments("User")
        apiUrl.addPathSegments("LastPing")
        // Each id adds one userId parameter in the given order, e.g. ids 3 and 7 give
        // ?userId=3&userId=7. With no ids, no parameter is added.
        for (userid in userids) {
            apiUrl.addQueryParameter("userId", userid.toString())
        }

        val url = apiUrl.build().toString()
        val builder = Request.Builder().url(url)

        return executeAndParseResponse(
            builder.build(),
            mapper.typeFactory.constructCollectionLikeType(
                MutableList::class.java,
                PortaLog::class.java
            )
        )!!
    }

    @Throws(BackendException::class)
    fun requestTAN(userid: Long) {
        val apiUrl = getApiUrl()
        apiUrl.addPathSegments("Self")
        apiUrl.addPathSegments("Porta")
        apiUrl.addPathSegments("User")
        apiUrl.addPathSegments(userid.toString())
        apiUrl.addPathSegments("requestTAN")

        val url = apiUrl.build().toString()
        // No method is set, so OkHttp sends a GET. The type is null because nothing from the reply
        // is returned.
        val requestBuilder = Request.Builder().url(url)
        executeAndParseResponse<Any>(requestBuilder.build(), null)
    }

    @Throws(BackendException::class)
    fun setTAN(user: UserPorta) {
        val apiUrl = getApiUrl()
        apiUrl.addPathSegments("Self")
        apiUrl.addPathSegments("UserPorta")

        val url = apiUrl.build().toString()
        // The whole user is serialized to JSON by mapper and POSTed to the same Self/UserPorta
        // path that getPortaUsers reads with a GET.
        val requestBuilder =
            Request.Builder().url(url).post(
                mapper.writeValueAsString(user)
                    .toRequestBody("application/json".toMediaType())
            )
        executeAndParseResponse<Any>(requestBuilder.build(), null)
    }

    override fun configureHttpClient(builder: OkHttpClient.Builder) {
        builder.addInterceptor(Interceptor { chain ->
            val state = app.appState
            // This is rebuilt from app.appState on every request, before the Authorization check,
            // so it reflects the current stored credentials.
            val newAuthValue = "Basic ${
                String(
                    Base64.encode(
                        "${state.username}:${state.password}".toByteArray(), Base64.NO_WRAP
                    ), Charsets.UTF_8
                )
            }"
            val newRequest: Request.Builder
            chain.run {
                // Removing before adding leaves exactly one User-Agent header, which carries the
                // app's version name.
                val requestBuilder = this.request().newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", "ExampleCo TanReader/${app.versionName}")

                // The device and app headers are added to every request, including ones that
                // already carry Authorization.
                requestBuilder.addHeader("client-id", getAndroidId())
                    .addHeader("app-id", "TanReader")
                // A request that brings its own Authorization, such as getSelf, keeps it and skips
                // both the login check and the stored credentials.
                if (this.request().header("Authorization") == null) {
                    // When not logged in, a 401 with an empty text body is built locally and
                    // returned, so the request never reaches the network.
                    if (!state.loggedIn) {
                        // Unauthorized
                        return@Interceptor Response.Builder()
                            .protocol(Protocol.HTTP_1_1)
                            .code(401)
                            .request(chain.request())
                            .message("")
                            .body("".toResponseBody("text/plain".toMediaType()))
                            .build()
                    }

                    requestBuilder.addHeader("Authorization", newAuthValue)
                }
                newRequest = requestBuilder
            }

            // This is reached only when the request already had credentials or has just been given
            // them; the rebuilt request continues down the chain.
            return@Interceptor chain.proceed(newRequest.build())
        })
    }

    companion object {
        private const val TAG = "Api"
    }
}
