package dev.calvivik.udytils.urpc

/**
 * Client-side hook for outgoing calls. Implementations receive a [UrpcCallContext] and
 * may mutate [UrpcCallContext.metadata] to add or change headers (Authorization,
 * trace IDs, request signatures, …).
 */
fun interface UrpcClientInterceptor {
    /**
     * Injects custom headers or metadata when a call is opened.
     */
    suspend fun interceptOpen(context: UrpcCallContext)
}
