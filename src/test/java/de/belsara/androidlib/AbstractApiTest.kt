/*
 * Drives AbstractApi's four request helpers through a fake HTTP client and checks how each maps
 * success, error statuses, unparseable bodies and lost connections. TestApi installs an
 * interceptor that answers from a lambda, api() builds one around a fixed status, body and
 * optional Cargo-ID header, and offline throws an IOException instead. Each fake body counts
 * itself open until closed, and the @After check demands the count is back to zero, so every
 * helper must close its response on every path, errors included.
 */
package de.belsara.androidlib

import com.fasterxml.jackson.databind.JavaType
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AbstractApiTest {
    /** Answers every request from [reply] instead of the network. */
    private class TestApi(val reply: (Request) -> Response) : AbstractApi() {
        /**
         * Never contacted: the interceptor answers every call with the fake response before any
         * connection is made.
         */
        val request = Request.Builder().url("http://backend.invalid/api").build()
        val mapType: JavaType = mapper.typeFactory.constructType(Map::class.java)

        override fun configureHttpClient(builder: OkHttpClient.Builder) {
            // The interceptor returns the fake response without calling proceed, so the chain
            // stops here.
            builder.addInterceptor { reply(it.request()) }
        }

        fun parse(type: JavaType? = mapType): Map<*, *>? = executeAndParseResponse(request, type)
        /**
         * runBlocking lets the plain test methods wait for the result of the enqueueing helper.
         */
        fun enqueue(type: JavaType? = mapType): ApiResult<Map<*, *>> = runBlocking { enqueueAndParseResponse(request, type) }
        fun id() = executeAndGetId(request)
        fun content() = executeAndGetContent(request)
    }

    /** Bodies handed out and not closed yet: each call must close its response. */
    private var openBodies = 0

    private fun api(code: Int, body: String, cargoId: String? = null) = TestApi { request ->
        openBodies++
        val source = object : ForwardingSource(Buffer().writeUtf8(body)) {
            // Closing the response body closes this source, the only place where the open count
            // drops.
            override fun close() = super.close().also { openBodies-- }
        }
        // Response.Builder needs request, protocol, code and message before build(), so an empty
        // message is given.
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
            .apply { if (cargoId != null) header("Cargo-ID", cargoId) }
            .body(source.buffer().asResponseBody()).build()
    }

    @After
    fun everyResponseIsClosed() = assertEquals(0, openBodies)

    /**
     * The exception is thrown before any response exists, so no body is counted as open.
     */
    private val offline = TestApi { throw IOException("refused") }

    /**
     * Returns the thrown BackendException so the test can check its status and message.
     */
    private fun error(block: () -> Unit) = assertThrows(BackendException::class.java, block)

    @Test
    fun executeAndParseResponseParsesOrReturnsNullWithoutType() {
        assertEquals(mapOf("id" to 7), api(200, """{"id":7}""").parse())
        // With no type the body is not parsed at all, so even text that is not JSON yields null.
        assertNull(api(200, "kein JSON").parse(type = null))
    }

    @Test
    fun executeAndParseResponseMapsErrorStatusWithAndWithoutBody() {
        val withBody = error { api(404, "Mandant 9 nicht gefunden").parse() }
        assertEquals(404, withBody.status)
        assertEquals("Mandant 9 nicht gefunden", withBody.apiMessage)
        // OkHttp hands on every response with a body, an empty one at least.
        assertEquals(500, error { api(500, "").parse() }.status)
        // A 204 still ends in a BackendException carrying that status, not in a null result.
        assertEquals(204, error { api(204, "").parse() }.status)
    }

    @Test
    fun executeAndParseResponseMapsUnparseableBodyAndNoConnection() {
        val unparseable = error { api(200, "kein JSON").parse() }
        // A parse failure has no HTTP error behind it, so its status is 0.
        assertEquals(0, unparseable.status)
        assertEquals("Fehler beim Parsen der Serverantwort!", unparseable.apiMessage)
        val noConnection = error { offline.parse() }
        assertEquals("Keine Verbindung zum Server", noConnection.apiMessage)
    }

    @Test
    fun enqueueAndParseResponseResultsAndErrors() {
        assertEquals(ApiResult.Success(mapOf("id" to 7)), api(200, """{"id":7}""").enqueue())
        // An empty 200 body with no type becomes Success(null), not an error.
        assertEquals(ApiResult.Success(null), api(200, "").enqueue(type = null))
        val status = (api(404, "Mandant 9 nicht gefunden").enqueue() as ApiResult.Error).exception
        assertEquals(404, status.status)
        assertEquals("Mandant 9 nicht gefunden", status.apiMessage)
        assertEquals(204, (api(204, "").enqueue() as ApiResult.Error).exception.status)
        assertEquals("Keine Verbindung zum Server", (offline.enqueue() as ApiResult.Error).exception.apiMessage)
        val unparseable = (api(200, "kein JSON").enqueue() as ApiResult.Error).exception
        assertEquals("Fehler beim Parsen der Serverantwort!", unparseable.apiMessage)
    }

    @Test
    fun executeAndGetIdReadsCargoIdHeader() {
        // The id comes from the Cargo-ID header as a Long, the text 4711 becoming 4711L; the body
        // is ignored.
        assertEquals(4711L, api(201, "", cargoId = "4711").id())
        assertNull(api(201, "").id())
        val status = error { api(409, "Konflikt").id() }
        assertEquals(409, status.status)
        assertEquals("Konflikt", status.apiMessage)
        assertEquals("Keine Verbindung zum Server", error { offline.id() }.apiMessage)
    }

    @Test
    fun executeAndGetContentReturnsBody() {
        assertEquals("Inhalt", api(200, "Inhalt").content())
        assertEquals("", api(200, "").content())
        val status = error { api(500, "Serverfehler").content() }
        assertEquals(500, status.status)
        assertEquals("Serverfehler", status.apiMessage)
        assertEquals("Keine Verbindung zum Server", error { offline.content() }.apiMessage)
    }
}
