/*
 * Drives UrpcServer and UrpcClient end to end over the loopback WebSocket from overLoopback. Each
 * test builds a server, often exampleServer with the shared greet, countTo and shout descriptors,
 * and runs client calls inside loopback, which fails the test on a hang after 20 seconds. The
 * cases cover one round trip of each call kind, handler failures and unknown names, client and
 * server interceptors, cancellation reaching the server, what both loggers record, and the JSON
 * form of a frame.
 */
package dev.calvivik.udytils.urpc

import dev.calvivik.udytils.error.ErrorMessage
import dev.calvivik.udytils.error.PresentableException
import io.ktor.websocket.WebSocketSession
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.serializer
import org.junit.Assert.assertEquals
import org.junit.Test

class UrpcTest {
    /**
     * isUnitRequest and isUnitResponse are true, so the server hands the handler Unit without
     * decoding any payload.
     */
    private val ping = ServiceDescriptor("ping", Unit.serializer(), Unit.serializer(), isUnitRequest = true, isUnitResponse = true)

    private fun exampleServer(vararg interceptors: UrpcServerInterceptor, logger: UrpcLogger = UrpcLogger.NoOp) =
        UrpcServer(interceptors.toList(), logger).apply {
            unary(greet) { name -> "Hello, $name!" }
            unary(ping) {}
            streaming(countTo) { n -> flow { for (i in 1..n) emit(i) } }
            bidirectional(shout) { words -> words.map { it.uppercase() } }
        }

    /**
     * coroutineScope makes any async children started in block finish before overLoopback closes
     * the session.
     */
    private fun loopback(server: UrpcServer, block: suspend CoroutineScope.(session: WebSocketSession) -> Unit) =
        runBlocking { withTimeout(20.seconds) { overLoopback(server) { coroutineScope { block(it) } } } }

    @Test
    fun unaryCallAnswersWithTheHandlersResult() = loopback(exampleServer()) { session ->
        val client = UrpcClient(session)
        assertEquals("Hello, uRPC!", client.callUnary(greet, "uRPC"))
        // This checks that a Unit-to-Unit call also completes with a value.
        assertEquals(Unit, client.callUnary(ping, Unit))
    }

    @Test
    fun streamingCallEmitsEveryElementThenEnds() = loopback(exampleServer()) { session ->
        assertEquals(listOf(1, 2, 3), UrpcClient(session).callStreaming(countTo, 3).toList())
    }

    @Test
    fun bidirectionalCallStreamsRequestsAndResponses() = loopback(exampleServer()) { session ->
        assertEquals(listOf("ONE", "TWO"), UrpcClient(session).callBidirectional(shout, flowOf("one", "two")).toList())
    }

    @Test
    fun handlerErrorsAndUnknownNamesReachTheClientAsServiceExceptions() {
        val fail = ServiceDescriptor("fail", String.serializer(), String.serializer(), isUnitRequest = false, isUnitResponse = false)
        // Only fail is registered here, so the later greet call hits the unknown-name path.
        val server = UrpcServer().apply { unary(fail) { throw PresentableException(ErrorMessage("No $it today"), null) } }
        loopback(server) { session ->
            val client = UrpcClient(session)
            // The handler's message, "No tea today", reaches the client along with status 500 and
            // the exception's simple class name.
            val failed = runCatching { client.callUnary(fail, "tea") }.exceptionOrNull() as ServiceException
            assertEquals(500, failed.statusCode)
            assertEquals("PresentableException", failed.errorType)
            assertEquals("No tea today", failed.message)
            // greet is not registered on this server, so the call fails with 404 and
            // NoSuchElementException.
            val unknown = runCatching { client.callUnary(greet, "x") }.exceptionOrNull() as ServiceException
            assertEquals(404, unknown.statusCode)
            assertEquals("NoSuchElementException", unknown.errorType)
        }
    }

    @Test
    fun bearerTokenGoesOutInTheOpenFrameAndGatesStreamingCalls() {
        val seen = mutableListOf<Map<String, String>>()
        val server = exampleServer(object : UrpcServerInterceptor {
            // toMap stores a snapshot of the metadata, which is a mutable copy per call.
            override suspend fun interceptCall(context: UrpcCallContext) { seen += context.metadata.toMap() }
        })
        loopback(server) { session ->
            val tokens = MutableStateFlow<String?>(null)
            val client = UrpcClient(session, listOf(bearerTokenInterceptor(tokens)))
            client.callUnary(greet, "anonymous")
            // The streaming call starts while the token is still null, and the token is set only
            // afterwards.
            val streamed = async { client.callStreaming(countTo, 1).toList() }
            tokens.value = "t0k3n"
            assertEquals(listOf(1), streamed.await())
            // The unary call opened with no metadata, while the streaming call, started before the
            // token existed, opened carrying it.
            assertEquals(listOf(emptyMap(), mapOf("Authorization" to "Bearer t0k3n")), seen)
        }
    }

    @Test
    fun serverInterceptorsSeeTheCallAndMayRejectIt() {
        val contexts = mutableListOf<UrpcCallContext>()
        val server = exampleServer(object : UrpcServerInterceptor {
            override suspend fun interceptCall(context: UrpcCallContext) {
                contexts += context
                // Every call without role=admin is rejected, and the client interceptor adds that
                // role only to bidirectional calls.
                if (context.metadata["role"] != "admin") throw SecurityException("Admins only")
            }
        })
        loopback(server) { session ->
            val client = UrpcClient(session, listOf(UrpcClientInterceptor { if (it.kind == UrpcCallKind.BIDIRECTIONAL) it.metadata["role"] = "admin" }))
            assertEquals(listOf("ONE"), client.callBidirectional(shout, flowOf("one")).toList())
            val rejected = runCatching { client.callStreaming(countTo, 2).toList() }.exceptionOrNull() as ServiceException
            assertEquals("Admins only", rejected.message)
            // Contexts are recorded in call order, and the rejected countTo call is recorded too,
            // because the interceptor records before it throws.
            assertEquals(listOf("shout" to UrpcCallKind.BIDIRECTIONAL, "countTo" to UrpcCallKind.SERVER_STREAMING), contexts.map { it.wireName to it.kind })
            assertEquals(mapOf("role" to "admin"), contexts.first().metadata)
        }
    }

    @Test
    fun stoppingCollectionCancelsTheServerHandler() {
        val cancelled = CompletableDeferred<Unit>()
        val endless = StreamingServiceDescriptor("endless", Unit.serializer(), Int.serializer(), isUnitRequest = true)
        val server = UrpcServer().apply {
            streaming(endless) {
                flow {
                    try {
                        emit(1)
                        emit(2)
                        // The flow suspends after two elements, so the finally block runs only
                        // when the server cancels the handler.
                        awaitCancellation()
                    } finally {
                        cancelled.complete(Unit)
                    }
                }
            }
        }
        loopback(server) { session ->
            assertEquals(listOf(1), UrpcClient(session).callStreaming(endless, Unit).take(1).toList())
            // This completes only if stopping collection on the client cancels the server's flow;
            // otherwise the test hits the 20-second timeout.
            cancelled.await()
        }
    }

    @Test
    fun clientAndServerReportToTheirLoggers() {
        // Only debug and error are recorded; every other logger call is left out of lines.
        class Recorder : UrpcLogger {
            val lines = mutableListOf<String>()
            override fun debug(message: String) { lines += message }
            override fun error(message: String, throwable: Throwable?) { lines += message }
        }
        val (clientLog, serverLog) = Recorder() to Recorder()
        val server = UrpcServer(logger = serverLog).apply { unary(ping) { error("down") } }
        loopback(server) { session -> runCatching { UrpcClient(session, logger = clientLog).callUnary(ping, Unit) } }
        for (log in listOf(clientLog, serverLog)) {
            // substringBefore drops " (UNARY)" and anything after it, and leaves lines without it
            // unchanged, so both loggers must show the same two lines for call 1, the first on the
            // session.
            assertEquals(listOf("Opened call 1: ping", "Call 1 (ping) failed"), log.lines.map { it.substringBefore(" (UNARY)") })
        }
    }

    @Test
    fun framesCarryTheTypeDiscriminator() {
        val frame: UrpcFrame = UrpcFrame.Cancel(7)
        val text = kotlinx.serialization.json.Json.encodeToString(UrpcFrame.serializer(), frame)
        // The sealed frame type is encoded with a "type" discriminator, here "cancel", ahead of
        // the callId.
        assertEquals("""{"type":"cancel","callId":7}""", text)
        // Decoding the text back gives a frame equal to the original.
        assertEquals(frame, kotlinx.serialization.json.Json.decodeFromString(UrpcFrame.serializer(), text))
    }
}
