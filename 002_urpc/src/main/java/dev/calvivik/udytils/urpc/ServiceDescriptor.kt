package dev.calvivik.udytils.urpc

import kotlinx.serialization.KSerializer

/**
 * Represents a service endpoint descriptor with input and output types.
 *
 * Describes one service method's wire name and the serializers for its request and response.
 *
 * @param Req Request/input type.
 * @param Res Response/output type.
 */
class ServiceDescriptor<Req, Res>(
    val name: String,
    val requestSerializer: KSerializer<Req>,
    val responseSerializer: KSerializer<Res>,
    val isUnitRequest: Boolean,
    val isUnitResponse: Boolean,
)
