package dev.calvivik.udytils.urpc

import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.readText
import io.ktor.websocket.send
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** Sends [frame] on this session as one JSON text frame. */
internal suspend fun WebSocketSession.sendFrame(json: Json, frame: UrpcFrame) =
    send(json.encodeToString(UrpcFrame.serializer(), frame))

/**
 * Hands each incoming text frame, decoded as a [UrpcFrame], to [block] until the session closes.
 * A frame that doesn't decode is reported to [logger] and skipped.
 */
internal suspend fun WebSocketSession.receiveFrames(
    json: Json,
    logger: UrpcLogger,
    block: suspend (UrpcFrame) -> Unit,
) {
    for (frame in incoming) {
        val text = (frame as? Frame.Text)?.readText() ?: continue
        val decoded = try {
            json.decodeFromString(UrpcFrame.serializer(), text)
        } catch (e: SerializationException) {
            logger.warn("Bad frame: $text", e)
            continue
        }
        block(decoded)
    }
}
