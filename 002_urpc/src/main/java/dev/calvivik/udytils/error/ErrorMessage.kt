package dev.calvivik.udytils.error

import kotlinx.serialization.Serializable

/**
 * A message meant for the user, carried by [PresentableException] and across the wire.
 *
 * @param text The user-facing text.
 */
@Serializable
data class ErrorMessage(val text: String)

/**
 * An exception whose [errorMessage] may be shown to the user as it is.
 */
open class PresentableException(
    val errorMessage: ErrorMessage,
    cause: Throwable?,
) : Exception(errorMessage.text, cause)

/**
 * The message to present for this throwable: a [PresentableException]'s own, else one made from
 * [Throwable.message], else null.
 */
fun Throwable.getErrorMessage(): ErrorMessage? =
    (this as? PresentableException)?.errorMessage ?: message?.let(::ErrorMessage)
