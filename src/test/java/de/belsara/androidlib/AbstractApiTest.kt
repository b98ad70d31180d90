package de.belsara.androidlib

import com.fasterxml.jackson.databind.JavaType
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AbstractApiTest {
    /** Answers every request from [reply] instead of the network. */
    private class TestApi(val reply: (Request) -> Response) : AbstractApi() {
        val request = Request.Builder().url("http://backend.invalid/api").build()
        val mapType: JavaType = mapper.typeFactory.constructType(Map::class.java)

        override fun configureHttpClient(builder: OkHttpClient.Builder) {
            builder.addInterceptor { reply(it.request()) }
        }

        fun parse(type: JavaType? = mapType): Map<*, *>? = executeAndParseResponse(request, type)
    }

    private fun api(code: Int, body: String) = TestApi { request ->
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
            .body(body.toResponseBody()).build()
    }

    private fun error(block: () -> Unit) = assertThrows(BackendException::class.java, block)

    @Test
    fun executeAndParseResponseParsesOrReturnsNullWithoutType() {
        assertEquals(mapOf("id" to 7), api(200, """{"id":7}""").parse())
        assertNull(api(200, "kein JSON").parse(type = null))
    }

    @Test
    fun executeAndParseResponseMapsErrorStatusWithAndWithoutBody() {
        val withBody = error { api(404, "Mandant 9 nicht gefunden").parse() }
        assertEquals(404, withBody.status)
        assertEquals("Mandant 9 nicht gefunden", withBody.apiMessage)
        // OkHttp hands on every response with a body, an empty one at least.
        assertEquals(500, error { api(500, "").parse() }.status)
        assertEquals(204, error { api(204, "").parse() }.status)
    }

    @Test
    fun executeAndParseResponseMapsUnparseableBodyAndNoConnection() {
        val unparseable = error { api(200, "kein JSON").parse() }
        assertEquals(0, unparseable.status)
        assertEquals("Fehler beim Parsen der Serverantwort!", unparseable.apiMessage)
        val noConnection = error { TestApi { throw IOException("refused") }.parse() }
        assertEquals("Keine Verbindung zum Server", noConnection.apiMessage)
    }
}
