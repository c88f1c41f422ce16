package dev.calvivik.udytils.urpc

/**
 * Per-call metadata an interceptor can inspect and mutate. Headers for the call
 * (Authorization, trace IDs, …) are accumulated in [metadata].
 */
class UrpcCallContext(
    val wireName: String,
    val kind: UrpcCallKind,
    val metadata: MutableMap<String, String> = mutableMapOf(),
)
