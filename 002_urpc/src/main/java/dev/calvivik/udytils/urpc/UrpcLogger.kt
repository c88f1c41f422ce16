package dev.calvivik.udytils.urpc

/**
 * Callback interface for observing [UrpcClient] or [UrpcServer] lifecycle events.
 *
 * All methods have no-op default implementations so consumers only need to override
 * the levels they care about.
 *
 * [NoOp] is a logger that ignores every message.
 */
interface UrpcLogger {
    /** Logs a debug message (no-op by default). */
    fun debug(message: String) {}
    /** Logs a warning with an optional cause (no-op by default). */
    fun warn(message: String, throwable: Throwable? = null) {}
    /** Logs an error with an optional cause (no-op by default). */
    fun error(message: String, throwable: Throwable? = null) {}

    /** All-no-op implementation. */
    object NoOp : UrpcLogger
}
