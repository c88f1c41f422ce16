/*
 * A client for a small RPC protocol over one WebSocket. Each call takes a fresh id, registers an
 * unbounded channel under that id, sends Open and then drains the channel. One reader coroutine,
 * started at construction, decodes every incoming frame and routes it by call id, and when the
 * session ends it closes every registered channel. The unary, streaming and bidirectional entry
 * points only differ in how they encode requests and decode payloads around the shared private
 * call flow. A call's channel must be registered before its Open is sent, and it is removed when
 * the flow finishes, which sends Cancel unless the server already completed or failed the call.
 */
package dev.calvivik.udytils.urpc

import dev.calvivik.udytils.error.ErrorMessage
import io.ktor.websocket.WebSocketSession
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * [UrpcClientFactory] over one WebSocket [session]: every call is a numbered exchange of
 * [UrpcFrame]s on it, sent as JSON text. [interceptors] run, in order, as each call opens.
 */
class UrpcClient(
    private val session: WebSocketSession,
    private val interceptors: List<UrpcClientInterceptor> = emptyList(),
    private val logger: UrpcLogger = UrpcLogger.NoOp,
    private val json: Json = Json,
) : UrpcClientFactory {
    /**
     * incrementAndGet hands out CONNECTION + 1 first, so no call ever takes the CONNECTION id
     * itself.
     */
    private val lastCallId = AtomicLong(UrpcFrame.CONNECTION)
    /**
     * Call ids mapped to their open channels. An entry exists from just before Open is sent until
     * the call's flow finishes, and the reader coroutine writes to these channels concurrently
     * with the calls.
     */
    private val calls = ConcurrentHashMap<Long, SendChannel<UrpcFrame>>()

    init {
        // The one reader: routes each incoming frame to its call, and fails the open calls when
        // the session ends.
        session.launch {
            // receiveFrames returns when the session's incoming channel ends. trySend on an
            // unlimited channel returns a non-null result even when it fails, so only frames with
            // no registered id are logged.
            try {
                session.receiveFrames(json, logger) { frame ->
                    if (calls[frame.callId]?.trySend(frame) == null) logger.debug("Frame for no open call: $frame")
                }
            } finally {
                // Closing each channel with this cause makes the call loops' for over frames throw
                // it, so open calls fail instead of waiting forever.
                val closed = IllegalStateException("uRPC session closed")
                calls.values.forEach { it.close(closed) }
            }
        }
    }

    /**
     * single() throws unless exactly one Data frame arrives before Complete. With a Unit response
     * that payload is ignored and Unit is returned, and with a Unit request Open carries a null
     * payload.
     */
    override suspend fun <Req, Res : Any> callUnary(descriptor: ServiceDescriptor<Req, Res>, request: Req): Res =
        call(descriptor.name, UrpcCallKind.UNARY, encode(descriptor.requestSerializer, request, descriptor.isUnitRequest))
            .map { decode(descriptor.responseSerializer, it, descriptor.isUnitResponse) }
            .single()

    /**
     * Unlike callUnary, every response payload is decoded with the serializer; there is no Unit
     * shortcut.
     */
    override fun <Req, Res : Any> callStreaming(descriptor: StreamingServiceDescriptor<Req, Res>, request: Req): Flow<Res> =
        call(descriptor.name, UrpcCallKind.SERVER_STREAMING, encode(descriptor.requestSerializer, request, descriptor.isUnitRequest))
            .map { json.decodeFromJsonElement(descriptor.responseSerializer, it) }

    /**
     * Open carries no payload; every request goes out as a ClientData frame once the call is open.
     */
    override fun <Req, Res : Any> callBidirectional(descriptor: BidirectionalServiceDescriptor<Req, Res>, requests: Flow<Req>): Flow<Res> =
        call(descriptor.name, UrpcCallKind.BIDIRECTIONAL, null, requests.map { json.encodeToJsonElement(descriptor.requestSerializer, it) })
            .map { json.decodeFromJsonElement(descriptor.responseSerializer, it) }

    private fun <Req> encode(serializer: KSerializer<Req>, request: Req, isUnit: Boolean): JsonElement? =
        if (isUnit) null else json.encodeToJsonElement(serializer, request)

    /**
     * The cast is sound only when Res is Unit, which isUnitResponse is expected to signal.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <Res> decode(serializer: KSerializer<Res>, payload: JsonElement, isUnit: Boolean): Res =
        if (isUnit) Unit as Res else json.decodeFromJsonElement(serializer, payload)

    /**
     * Opens one call and emits the payload of each Data frame until Complete. Sends [requests],
     * if any, as ClientData and then ClientComplete. A collector that stops first sends Cancel.
     */
    private fun call(
        wireName: String,
        kind: UrpcCallKind,
        payload: JsonElement?,
        requests: Flow<JsonElement>? = null,
    ): Flow<JsonElement> = flow {
        // Interceptors run before an id is taken, and whatever metadata they put on the context is
        // sent in Open; an interceptor that throws stops the call before anything is sent.
        val context = UrpcCallContext(wireName, kind)
        interceptors.forEach { it.interceptOpen(context) }
        // The channel is registered before Open goes out, so a reply arriving right after Open
        // can't find the id missing.
        val callId = lastCallId.incrementAndGet()
        val frames = Channel<UrpcFrame>(Channel.UNLIMITED)
        calls[callId] = frames
        // True once the server has ended the call with Complete or Error; while false, the finally
        // block sends Cancel.
        var ended = false
        try {
            session.sendFrame(json, UrpcFrame.Open(callId, wireName, payload, context.metadata))
            logger.debug("Opened call $callId: $wireName ($kind)")
            // The sender runs as a child of this scope, so a failure while sending requests
            // cancels the loop, and the scope doesn't return while the sender is still running.
            coroutineScope {
                val sender = requests?.let {
                    launch {
                        it.collect { request -> session.sendFrame(json, UrpcFrame.ClientData(callId, request)) }
                        session.sendFrame(json, UrpcFrame.ClientComplete(callId))
                    }
                }
                // Ends on Complete, on an Error, or when the reader closes the channel with the
                // session-closed error.
                for (frame in frames) {
                    when (frame) {
                        is UrpcFrame.Data -> emit(frame.payload)
                        is UrpcFrame.Complete -> break
                        is UrpcFrame.Error -> {
                            ended = true
                            // With no message from the server, the text is built from type and
                            // status: type "NotFound" with status 404 reads "NotFound (status
                            // 404)".
                            throw ServiceException(
                                statusCode = frame.statusCode,
                                errorType = frame.error.type,
                                errorMessage = frame.error.message ?: ErrorMessage("${frame.error.type} (status ${frame.statusCode})"),
                            )
                        }
                        else -> logger.warn("Unexpected frame for call $callId: $frame")
                    }
                }
                // Set before cancelling the sender, so a server that completes while requests are
                // still being sent doesn't also get Cancel.
                ended = true
                sender?.cancel()
            }
            logger.debug("Completed call $callId: $wireName")
        } catch (e: Throwable) {
            // A collector that stops early, such as take or first, surfaces here as a
            // CancellationException and is rethrown without an error log.
            if (e !is CancellationException) logger.error("Call $callId ($wireName) failed", e)
            throw e
        } finally {
            // Removed first, so frames that arrive later are logged as being for no open call.
            calls.remove(callId)
            // NonCancellable lets Cancel be sent even when the collecting coroutine is already
            // cancelled, and runCatching ignores a send on a session that has closed.
            if (!ended) withContext(NonCancellable) {
                runCatching { session.sendFrame(json, UrpcFrame.Cancel(callId)) }
                logger.debug("Cancelled call $callId: $wireName")
            }
        }
    }
}
