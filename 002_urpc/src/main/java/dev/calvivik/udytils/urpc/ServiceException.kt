package dev.calvivik.udytils.urpc

import dev.calvivik.udytils.error.ErrorMessage
import dev.calvivik.udytils.error.PresentableException

/**
 * Client-side representation of a service error.
 *
 * @param statusCode Status code of the failed call.
 * @param errorType Simple class name of the server throwable.
 * @param errorMessage User-facing error message.
 */
class ServiceException(
    val statusCode: Int,
    val errorType: String?,
    errorMessage: ErrorMessage,
) : PresentableException(errorMessage, null)
