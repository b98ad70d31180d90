/*
 * Stand-in for the Porta backend, which can't be had here: a small HTTP server on loopback,
 * written from the calls in data/Api.kt alone. It loads its operators, Porta users and pings from a
 * JSON file (stubs/sample-data.json is a sample) and keeps what the app sends in memory. The start
 * class and the tests run it in-process; -D<host>=<baseUrl> points the app at it.
 */
package de.belsara.portaadminapp.stubs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

class PortaBackendStub(dataFile: File, port: Int = 0) {
    private val mapper = jacksonObjectMapper()
    private val data = mapper.readTree(dataFile)
    private val operators: List<JsonNode> = data["operators"].toList()
    /** The pings; LastPing answers the newest of a user's. */
    val pings: MutableList<JsonNode> = data["pings"].toMutableList()

    /** The Porta users by id, as last stored. */
    val users: MutableMap<Long, ObjectNode> =
        data["users"].associateTo(LinkedHashMap()) { it["id"].asLong() to it as ObjectNode }

    /** The ids of the users a TAN was requested for, in order. */
    val tanRequests: MutableList<Long> = mutableListOf()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/api/Self") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): PortaBackendStub = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val operator = operator(exchange.requestHeaders.getFirst("Authorization"))
            ?: return send(exchange, 401, "Ungültige Zugangsdaten")
        val path = exchange.requestURI.path.trimEnd('/')
        val get = exchange.requestMethod == "GET"
        val tanRequest = Regex("/api/Self/Porta/User/(\\d+)/requestTAN").matchEntire(path)
        when {
            path == "/api/Self" && get ->
                send(exchange, 200, operator.deepCopy<ObjectNode>().apply { remove("username"); remove("password") })
            path == "/api/Self/UserPorta" && get -> send(exchange, 200, users.values)
            path == "/api/Self/UserPorta" && exchange.requestMethod == "POST" -> {
                val user = mapper.readTree(exchange.requestBody) as ObjectNode
                val id = user["id"].asLong()
                if (id !in users) return send(exchange, 404, "Mandant $id nicht gefunden")
                users[id] = user
                send(exchange, 200, user)
            }
            path == "/api/Self/Porta/User/LastPing" && get -> {
                val ids = query(exchange, "userId").map { it.toLong() }
                send(exchange, 200, ids.mapNotNull { id ->
                    pings.filter { it["userId"].asLong() == id }.maxByOrNull { it["lastmodified"].asLong() }
                })
            }
            tanRequest != null && get -> {
                val id = tanRequest.groupValues[1].toLong()
                if (id !in users) return send(exchange, 404, "Mandant $id nicht gefunden")
                tanRequests.add(id)
                send(exchange, 200, mapOf("userId" to id))
            }
            else -> send(exchange, 404, "Nicht gefunden: ${exchange.requestMethod} $path")
        }
    }

    /** The operator whose username and password the Basic credentials carry. */
    private fun operator(authorization: String?): JsonNode? {
        val credentials = authorization?.removePrefix("Basic ")
            ?.let { String(Base64.getDecoder().decode(it)) } ?: return null
        return operators.find { "${it["username"].asText()}:${it["password"].asText()}" == credentials }
    }

    private fun query(exchange: HttpExchange, name: String): List<String> =
        exchange.requestURI.rawQuery.orEmpty().split("&")
            .map { it.split("=", limit = 2) }
            .filter { it.size == 2 && it[0] == name }
            .map { URLDecoder.decode(it[1], "UTF-8") }

    /** Sends a String as text, anything else as JSON. */
    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = if (body is String) body.toByteArray() else mapper.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", if (body is String) "text/plain; charset=utf-8" else "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
