package dev.calvivik.udytils.urpc

import kotlinx.serialization.KSerializer

/**
 * Represents a streaming service endpoint descriptor with streaming output.
 *
 * Describes one streaming service method's wire name and the serializers for its request
 * and the streamed response elements.
 *
 * @param Req Request/input type.
 * @param Res Response/output message element type streamed by the endpoint.
 */
class StreamingServiceDescriptor<Req, Res>(
    val name: String,
    val requestSerializer: KSerializer<Req>,
    val responseSerializer: KSerializer<Res>,
    val isUnitRequest: Boolean,
)
