package dev.calvivik.udytils.urpc

/**
 * The kind of uRPC call passed to interceptors. Let interceptors branch behaviour
 * differently based on communication type (token refresh, retry policy, timeouts etc)
 */
enum class UrpcCallKind {
    /** Single-shot request/response. */
    UNARY,
    /** Server-streaming: one request, flow of responses. */
    SERVER_STREAMING,
    /** Bidirectional streaming: flow of requests, flow of responses. */
    BIDIRECTIONAL,
}
