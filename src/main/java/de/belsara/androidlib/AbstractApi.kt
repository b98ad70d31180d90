/*
 * Base class for API clients that use OkHttp for requests and a shared Jackson mapper for JSON.
 * Each instance builds its client once, on the first getHttpClient call. The client gets 20-second
 * connect, read and write timeouts, and then the subclass's configureHttpClient hook runs. The
 * blocking helpers run the call on the current thread and throw BackendException on failure, while
 * enqueueAndParseResponse suspends until OkHttp's callback resumes it with an ApiResult. Error
 * responses become a BackendException carrying the status and the body text, and so does a 204 in
 * the parsing helpers; transport failures become a status-0 exception.
 */
package de.belsara.androidlib

import android.util.Log
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class AbstractApi {
    companion object {
        private const val TAG = "AbstractApi"
    }

    /**
     * Set only inside getHttpClient, so subclasses read it through that method.
     */
    private lateinit var httpClient: OkHttpClient
    protected val mapper: ObjectMapper = jacksonObjectMapper()

    /**
     * Synchronized so that concurrent first calls build a single client and configureHttpClient
     * runs once per instance.
     */
    @Synchronized
    protected fun getHttpClient(): OkHttpClient {
        if (!::httpClient.isInitialized) {
            httpClient = initHttpClient()
        }
        return httpClient
    }

    private fun initHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)

        // Runs after the defaults above, so a subclass may replace the timeouts.
        configureHttpClient(builder)

        return builder.build()
    }

    abstract fun configureHttpClient(builder: OkHttpClient.Builder);

    /**
     * executes the given request and parses the body as the given type; returns null if no type is given
     */
    protected fun <T> executeAndParseResponse(request: Request, type: JavaType?): T? {
        // Declared outside the try so the finally block can close it on every path, including
        // thrown exceptions.
        var response: Response? = null
        try {
            response = getHttpClient()
                .newCall(request)
                .execute()
            // A 204 counts as a failure here, so parsing never meets an empty body; the body text,
            // or a fixed text if there is none, becomes the message.
            if (!response.isSuccessful || response.code == 204)
                throw BackendException(response.code, response.body?.use { it.string() } ?: "Unbekannter Fehler")
            if (type == null)
                return null
            // A null body skips this block and falls through to the final throw after the try.
            response.body?.use {
                val responseContent = it.string()
                try {
                    return mapper.readValue<T>(responseContent, type)
                } catch (e: Exception) {
                    Log.i(TAG, "Got JSON-PARSE Exception: ${e.message} for Content: $responseContent")
                    throw BackendException(apiMessage = "Fehler beim Parsen der Serverantwort!")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
            if (e is BackendException)
                throw e
            throw BackendException(apiMessage = "Keine Verbindung zum Server")
        } finally {
            response?.close()
        }
        throw BackendException(apiMessage = "Unbekannter Fehler")
    }

    protected suspend fun <T> enqueueAndParseResponse(request: Request, type: JavaType?): ApiResult<T> = suspendCoroutine { continuation ->
        getHttpClient()
            .newCall(request)
            .enqueue(object: Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Exception", e)
                    continuation.resume(ApiResult.Error(BackendException(apiMessage = "Keine Verbindung zum Server", parentException = e)))
                }

                override fun onResponse(call: Call, response: Response) {
                    // BackendException(response) reads and closes the body itself.
                    if (!response.isSuccessful || response.code == 204)
                        continuation.resume(ApiResult.Error(BackendException(response)))
                    else {
                        // Without a type, the response is only closed and Success carries null.
                        if (type != null) {
                            response.body?.use {
                                // An unparseable body is an error result, as in executeAndParseResponse;
                                // thrown, it would reach OkHttp and leave the caller suspended for good.
                                continuation.resume(try {
                                    ApiResult.Success(mapper.readValue<T>(it.byteStream(), type))
                                } catch (e: Exception) {
                                    ApiResult.Error(BackendException(apiMessage = "Fehler beim Parsen der Serverantwort!", parentException = e))
                                })
                            } ?: continuation.resume(ApiResult.Error(BackendException(apiMessage = "Unbekannter Fehler")))
                        } else
                            response.use { continuation.resume(ApiResult.Success(null)) }
                    }
                }
            })
    }


    /**
     * executes the given request and returns the id sent in the Cargo-ID header
     */
    protected fun executeAndGetId(request: Request): Long? {
        try {
            val response = getHttpClient()
                .newCall(request)
                .execute()
            // Unlike executeAndParseResponse, this accepts a 204 as success.
            if (!response.isSuccessful)
                throw BackendException(response)
            // A missing header yields null; a non-numeric value makes toLong throw, and the catch
            // below handles that like any exception that is not a BackendException.
            return response.use { it.header("Cargo-ID") }?.toLong()
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
            if (e is BackendException)
                throw e
            throw BackendException(apiMessage = "Keine Verbindung zum Server", parentException = e)
        }
    }

    protected fun executeAndGetContent(request: Request): String {
        try {
            val response = getHttpClient()
                .newCall(request)
                .execute()
            if (!response.isSuccessful)
                throw BackendException(response)
            // A null body falls through to the final throw after the try.
            response.body?.use {
                return it.string()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
            if (e is BackendException)
                throw e
            throw BackendException(apiMessage = "Keine Verbindung zum Server", parentException = e)
        }
        throw BackendException(apiMessage = "Unbekannter Fehler")
    }
}
