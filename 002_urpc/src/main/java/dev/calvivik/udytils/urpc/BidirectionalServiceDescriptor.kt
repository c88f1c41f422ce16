package dev.calvivik.udytils.urpc

import kotlinx.serialization.KSerializer

/**
 * Represents a bidirectional streaming service endpoint. The client sends a stream of [Req]
 * and receives a stream of [Res].
 *
 * @param Req Request element type.
 * @param Res Response element type.
 */
class BidirectionalServiceDescriptor<Req, Res>(
    val name: String,
    val requestSerializer: KSerializer<Req>,
    val responseSerializer: KSerializer<Res>,
)
