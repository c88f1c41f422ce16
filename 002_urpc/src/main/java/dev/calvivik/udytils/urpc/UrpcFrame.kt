package dev.calvivik.udytils.urpc

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement

/**
 * Envelope for every URPC frame, discriminated by the "type" field.
 *
 * Every frame references a [callId]; [Auth] defaults to [CONNECTION].
 */
@OptIn(ExperimentalSerializationApi::class)
@JsonClassDiscriminator("type")
@Serializable
sealed interface UrpcFrame {

    /**
     * The call correlation ID.
     * - [CONNECTION] (0): connection-level
     * - otherwise: a specific call
     */
    val callId: Long

    companion object {
        /** callId for connection-level frames that don't target a specific call */
        const val CONNECTION: Long = 0L
    }

    /**
     * Open a new call.
     * [wireName] names the call target.
     */
    @SerialName("open")
    @Serializable
    data class Open(
        override val callId: Long,
        val wireName: String,
        val payload: JsonElement? = null,
        val metadata: Map<String, String> = emptyMap(),
    ) : UrpcFrame

    /** A client-sent data payload for a call. */
    @SerialName("clientData")
    @Serializable
    data class ClientData(
        override val callId: Long,
        val payload: JsonElement,
    ) : UrpcFrame

    /** Signals the client finished sending data for a call. */
    @SerialName("clientComplete")
    @Serializable
    data class ClientComplete(override val callId: Long) : UrpcFrame

    /** Authentication frame carrying a token; callId defaults to [CONNECTION]. */
    @SerialName("auth")
    @Serializable
    data class Auth(
        val token: String,
        override val callId: Long = CONNECTION,
    ) : UrpcFrame

    /** A data payload for a call. */
    @SerialName("data")
    @Serializable
    data class Data(
        override val callId: Long,
        val payload: JsonElement,
    ) : UrpcFrame

    /** Signals the call completed. No payload. */
    @SerialName("complete")
    @Serializable
    data class Complete(override val callId: Long) : UrpcFrame

    /** Signals the call failed; [statusCode] defaults to 500. */
    @SerialName("error")
    @Serializable
    data class Error(
        override val callId: Long,
        val error: ServiceError,
        val statusCode: Int = 500,
    ) : UrpcFrame

    /** Cancel a call. */
    @SerialName("cancel")
    @Serializable
    data class Cancel(override val callId: Long) : UrpcFrame
}
