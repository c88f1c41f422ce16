package dev.calvivik.udytils.urpc

import kotlinx.coroutines.flow.Flow

/**
 * Handle to one in-flight RPC call. A service dispatches into the appropriate
 * `handleX` method based on its `accepts` predicate.
 */
interface UrpcServerCall {
  /**
   * What the client sent as the `wireName` field on the wire. Services match this
   * against their descriptor's wire name.
   */
  public val wireName: String

  /**
   * Key/value headers the client attached to this call. Empty if the client didn't
   * attach any.
   */
  public val metadata: Map<String, String>

  /**
   * Runs invoke once with the decoded request and sends its single result back; Res is non-null,
   * so a handler cannot answer with null.
   */
  public suspend fun <Req, Res : Any> handleUnary(
    descriptor: ServiceDescriptor<Req, Res>,
    invoke: suspend (Req) -> Res,
  )

  /**
   * Sends each element the returned Flow emits; invoke itself is not suspending, so work starts
   * only when the Flow is collected.
   */
  public suspend fun <Req, Res : Any> handleStreaming(
    descriptor: StreamingServiceDescriptor<Req, Res>,
    invoke: (Req) -> Flow<Res>,
  )

  public suspend fun <Req : Any, Res : Any> handleBidirectional(
    descriptor: BidirectionalServiceDescriptor<Req, Res>,
    invoke: (Flow<Req>) -> Flow<Res>,
  )
}
