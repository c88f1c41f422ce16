package dev.calvivik.udytils.urpc

import dev.calvivik.udytils.error.ErrorMessage
import dev.calvivik.udytils.error.getErrorMessage
import kotlinx.serialization.Serializable

/**
 * Serialized representation of a service error.
 *
 * @param type Simple class name of the throwable.
 * @param message Structured error message, or null if no message.
 */
@Serializable
data class ServiceError(
    val type: String,
    val message: ErrorMessage?,
) {
    /**
     * from falls back to "Unknown" when the throwable's class has no simple name, such as an
     * anonymous object, so type is never null.
     */
    companion object {
        /**
         * Converts a throwable into a [ServiceError].
         */
        fun from(throwable: Throwable): ServiceError =
            ServiceError(
                type = throwable::class.simpleName ?: "Unknown",
                message = throwable.getErrorMessage(),
            )
    }
}
