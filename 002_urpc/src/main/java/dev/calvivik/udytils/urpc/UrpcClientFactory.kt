package dev.calvivik.udytils.urpc

import kotlinx.coroutines.flow.Flow

/**
 * Client-side abstraction for making RPC service calls.
 *
 * @see ServiceDescriptor
 * @see StreamingServiceDescriptor
 * @see BidirectionalServiceDescriptor
 */
interface UrpcClientFactory {
    /**
     * Invoke a service endpoint with request/response semantics.
     *
     * @param Req Request type.
     * @param Res Response type.
     * @param descriptor Service endpoint descriptor.
     * @param request Request payload.
     * @return Deserialized response payload.
     */
    suspend fun <Req, Res : Any> callUnary(
        descriptor: ServiceDescriptor<Req, Res>,
        request: Req,
    ): Res

    /**
     * Invoke a service endpoint with streaming response semantics.
     *
     * @param Req Request type.
     * @param Res Response stream element type.
     * @param descriptor Streaming service endpoint descriptor.
     * @param request Request payload that opens the stream.
     * @return Flow of deserialized response values.
     */
    fun <Req, Res : Any> callStreaming(
        descriptor: StreamingServiceDescriptor<Req, Res>,
        request: Req,
    ): Flow<Res>

    /**
     * Invoke a service endpoint with bidirectional streaming semantics.
     *
     * @param Req Request stream element type.
     * @param Res Response stream element type.
     * @param descriptor Bidirectional streaming service endpoint descriptor.
     * @param requests Flow of request payloads sent to the server.
     * @return Flow of deserialized response values from the server.
     */
    fun <Req, Res : Any> callBidirectional(
        descriptor: BidirectionalServiceDescriptor<Req, Res>,
        requests: Flow<Req>,
    ): Flow<Res>
}
