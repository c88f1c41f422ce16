/*
 * The uRPC example: a UrpcServer served by Ktor on 127.0.0.1 at a port the OS picks, and a
 * UrpcClient on a client WebSocket session making one call of each kind.
 */
package dev.calvivik.udytils.urpc

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.close
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import io.ktor.client.engine.cio.CIO as ClientCIO
import io.ktor.client.plugins.websocket.WebSockets as ClientWebSockets
import io.ktor.server.cio.CIO as ServerCIO
import io.ktor.server.websocket.WebSockets as ServerWebSockets

/**
 * Both unit flags are false, so both the String request and the String response travel as JSON
 * payloads; the tests reuse these three descriptors.
 */
val greet = ServiceDescriptor("greet", String.serializer(), String.serializer(), isUnitRequest = false, isUnitResponse = false)
/**
 * A server-streaming call: an Int request and a stream of Int responses.
 */
val countTo = StreamingServiceDescriptor("countTo", Int.serializer(), Int.serializer(), isUnitRequest = false)
/**
 * Both directions stream Strings, and the descriptor takes no unit flags.
 */
val shout = BidirectionalServiceDescriptor("shout", String.serializer(), String.serializer())

/** Serves [server] on 127.0.0.1 at a port the OS picks and runs [block] with a client session on it. */
suspend fun <T> overLoopback(server: UrpcServer, block: suspend (DefaultClientWebSocketSession) -> T): T {
    // Port 0 lets the OS pick a free port, and every WebSocket session on /urpc is served by the
    // same UrpcServer until that session closes.
    val host = embeddedServer(ServerCIO, host = "127.0.0.1", port = 0) {
        install(ServerWebSockets)
        routing { webSocket("/urpc") { server.serve(this) } }
    }.startSuspend()
    val http = HttpClient(ClientCIO) { install(ClientWebSockets) }
    try {
        // The configured port is 0, so the real port has to be read back from the started
        // connector.
        val port = host.engine.resolvedConnectors().first().port
        val session = http.webSocketSession(host = "127.0.0.1", port = port, path = "/urpc")
        try {
            return block(session)
        } finally {
            // Closing the session first ends serve's receive loop, before the client is closed and
            // the server is stopped.
            session.close()
        }
    } finally {
        http.close()
        // The arguments are Ktor's grace period and timeout, both in milliseconds.
        host.stopSuspend(100, 1000)
    }
}

/**
 * This prints Hello, uRPC!, then [1, 2, 3] from countTo with 3, then [ONE, TWO] from shout.
 */
fun main() = runBlocking {
    val server = UrpcServer().apply {
        unary(greet) { name -> "Hello, $name!" }
        streaming(countTo) { n -> (1..n).asFlow() }
        bidirectional(shout) { words -> words.map { it.uppercase() } }
    }
    overLoopback(server) { session ->
        val client = UrpcClient(session)
        println(client.callUnary(greet, "uRPC"))
        println(client.callStreaming(countTo, 3).toList())
        println(client.callBidirectional(shout, flowOf("one", "two")).toList())
    }
}
