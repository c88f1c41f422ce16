/*
 * Routes the calls that clients open on a WebSocket session to handlers registered by wire name.
 * Each registration wraps its handler in a UrpcService that accepts only calls with that exact
 * wire name. serve reads frames in a loop, turns each Open frame into a Call, hands it to the
 * first matching service in its own child coroutine, and routes later ClientData, ClientComplete
 * and Cancel frames to that Call by callId through a map the loop and the call coroutines share. A
 * Call runs the interceptors, then sends the handler's results as Data frames followed by
 * Complete, or sends one Error frame if anything before that throws.
 */
package dev.calvivik.udytils.urpc

import io.ktor.websocket.WebSocketSession
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * Dispatches the calls that clients open on a WebSocket session to the handlers registered here.
 * [interceptors] run, in order, before each handler; one that throws rejects the call.
 */
class UrpcServer(
    private val interceptors: List<UrpcServerInterceptor> = emptyList(),
    private val logger: UrpcLogger = UrpcLogger.NoOp,
    private val json: Json = Json,
) {
    /**
     * serve searches this list in registration order, so when two handlers share a wire name the
     * one registered first answers every call.
     */
    private val services = CopyOnWriteArrayList<UrpcService>()

    /**
     * The handler's single result is wrapped in a one-element flow, so the call sends exactly one
     * Data frame and then Complete.
     */
    fun <Req, Res : Any> unary(descriptor: ServiceDescriptor<Req, Res>, handler: suspend (Req) -> Res) =
        register(descriptor.name) { it.handleUnary(descriptor, handler) }

    /**
     * Every element the handler's flow emits becomes its own Data frame; the flow is collected
     * inside the call's coroutine, so cancelling the call cancels the flow.
     */
    fun <Req, Res : Any> streaming(descriptor: StreamingServiceDescriptor<Req, Res>, handler: (Req) -> Flow<Res>) =
        register(descriptor.name) { it.handleStreaming(descriptor, handler) }

    /**
     * The handler gets the client's ClientData payloads as a flow, which ends when a
     * ClientComplete frame closes the call's request channel.
     */
    fun <Req : Any, Res : Any> bidirectional(
        descriptor: BidirectionalServiceDescriptor<Req, Res>,
        handler: (Flow<Req>) -> Flow<Res>,
    ) = register(descriptor.name) { it.handleBidirectional(descriptor, handler) }

    /**
     * Matching is plain string equality on the wire name, with no prefix or pattern matching.
     */
    private fun register(wireName: String, dispatch: suspend (UrpcServerCall) -> Unit) {
        services += object : UrpcService {
            override fun accepts(call: UrpcServerCall) = call.wireName == wireName
            override suspend fun handle(call: UrpcServerCall) = dispatch(call)
        }
    }

    /**
     * Serves [session] until it closes: each call runs in its own coroutine, and the calls still
     * running when the session closes are cancelled.
     */
    suspend fun serve(session: WebSocketSession): Unit = coroutineScope {
        // Keyed by callId: the receive loop adds entries and each call's coroutine removes its
        // own, possibly on another thread, so a concurrent map is used.
        val calls = ConcurrentHashMap<Long, Call>()
        // The lambda runs for each frame as it arrives, and this call returns once the session
        // stops delivering frames.
        session.receiveFrames(json, logger) { frame ->
            when (frame) {
                is UrpcFrame.Open -> {
                    // The Call is built before the lookup because accepts inspects a
                    // UrpcServerCall, not the raw frame.
                    val call = Call(frame, session)
                    val service = services.firstOrNull { it.accepts(call) }
                    // An unknown name gets a 404 Error frame and never enters calls, so any later
                    // frames carrying this callId are dropped by the null-safe lookups below.
                    if (service == null) {
                        logger.warn("No service for call ${frame.callId}: ${frame.wireName}")
                        val error = ServiceError.from(NoSuchElementException("No service for ${frame.wireName}"))
                        session.sendFrame(json, UrpcFrame.Error(frame.callId, error, statusCode = 404))
                        return@receiveFrames
                    }
                    logger.debug("Opened call ${frame.callId}: ${frame.wireName}")
                    // The entry is stored before launch so that ClientData frames that follow
                    // right away reach the request channel even if the coroutine has not started
                    // yet.
                    calls[frame.callId] = call
                    // The job is assigned inside this same frame callback, so it is set before the
                    // loop can handle a Cancel frame for this call.
                    call.job = launch {
                        try {
                            service.handle(call)
                        } finally {
                            // This runs on completion, failure or cancellation alike, so frames
                            // that arrive after the call ends are ignored.
                            calls.remove(frame.callId)
                        }
                    }
                }
                is UrpcFrame.ClientData -> calls[frame.callId]?.requests?.trySend(frame.payload)
                is UrpcFrame.ClientComplete -> calls[frame.callId]?.requests?.close()
                is UrpcFrame.Cancel -> calls[frame.callId]?.job?.cancel()
                else -> logger.warn("Unexpected frame: $frame")
            }
        }
        // Once frames stop, any call still running is cancelled; without this, coroutineScope
        // would wait forever, for example on a bidirectional handler whose request channel is
        // never closed.
        coroutineContext.cancelChildren()
    }

    /** One call in flight: what the client opened, and the requests it streams in. */
    private inner class Call(private val open: UrpcFrame.Open, private val session: WebSocketSession) : UrpcServerCall {
        override val wireName: String get() = open.wireName
        override val metadata: Map<String, String> get() = open.metadata
        /**
         * UNLIMITED capacity means the receive loop's trySend never fails or suspends, so one slow
         * call cannot stall frames for the others; unary and streaming calls never read this
         * channel.
         */
        val requests = Channel<JsonElement>(Channel.UNLIMITED)
        lateinit var job: Job

        /**
         * invoke runs inside results, after the interceptors, so a rejected call never reaches the
         * handler, and decoding or handler exceptions become Error frames.
         */
        override suspend fun <Req, Res : Any> handleUnary(descriptor: ServiceDescriptor<Req, Res>, invoke: suspend (Req) -> Res) =
            respond(UrpcCallKind.UNARY, descriptor.responseSerializer) {
                flowOf(invoke(request(descriptor.requestSerializer, descriptor.isUnitRequest)))
            }

        override suspend fun <Req, Res : Any> handleStreaming(descriptor: StreamingServiceDescriptor<Req, Res>, invoke: (Req) -> Flow<Res>) =
            respond(UrpcCallKind.SERVER_STREAMING, descriptor.responseSerializer) {
                invoke(request(descriptor.requestSerializer, descriptor.isUnitRequest))
            }

        /**
         * consumeAsFlow lets the request flow be collected only once, and each payload is decoded
         * lazily as it is collected, so a bad payload fails the call from inside collect.
         */
        override suspend fun <Req : Any, Res : Any> handleBidirectional(
            descriptor: BidirectionalServiceDescriptor<Req, Res>,
            invoke: (Flow<Req>) -> Flow<Res>,
        ) = respond(UrpcCallKind.BIDIRECTIONAL, descriptor.responseSerializer) {
            invoke(requests.consumeAsFlow().map { json.decodeFromJsonElement(descriptor.requestSerializer, it) })
        }

        /**
         * A Unit request returns Unit without reading the payload; otherwise a missing payload is
         * decoded as JsonNull.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <Req> request(serializer: KSerializer<Req>, isUnit: Boolean): Req =
            if (isUnit) Unit as Req else json.decodeFromJsonElement(serializer, open.payload ?: JsonNull)

        /** Runs the interceptors, then sends a Data frame per result and Complete, or Error. */
        private suspend fun <Res : Any> respond(kind: UrpcCallKind, serializer: KSerializer<Res>, results: suspend () -> Flow<Res>) {
            try {
                // Interceptors get a mutable copy of the metadata, so their edits never change
                // this Call's metadata.
                val context = UrpcCallContext(wireName, kind, metadata.toMutableMap())
                // Interceptors run one after another, and the first one to throw skips the handler
                // and lands in the Throwable branch below.
                interceptors.forEach { it.interceptCall(context) }
                results().collect { session.sendFrame(json, UrpcFrame.Data(open.callId, json.encodeToJsonElement(serializer, it))) }
                session.sendFrame(json, UrpcFrame.Complete(open.callId))
                logger.debug("Completed call ${open.callId}: $wireName")
            } catch (e: CancellationException) {
                logger.debug("Cancelled call ${open.callId}: $wireName")
                throw e
            } catch (e: Throwable) {
                logger.error("Call ${open.callId} ($wireName) failed", e)
                // No status code is passed here; the tests see 500 for handler failures, compared
                // with the explicit 404 for unknown names.
                session.sendFrame(json, UrpcFrame.Error(open.callId, ServiceError.from(e)))
            }
        }
    }
}
