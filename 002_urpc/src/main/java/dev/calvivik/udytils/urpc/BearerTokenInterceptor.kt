package dev.calvivik.udytils.urpc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Returns an interceptor that adds `<headerName>: Bearer <token>` to a call, taking the
 * current token from [tokens].
 *
 * For streaming calls ([UrpcCallKind.SERVER_STREAMING] / [UrpcCallKind.BIDIRECTIONAL]),
 * when [gateStreaming] is true the interceptor suspends until the flow emits a non-null
 * value. Unary calls take the first value as is; when it is null no header is set.
 *
 * @param tokens flow of the current bearer token (or null when not authenticated).
 * @param gateStreaming if true (default), streaming calls wait for a non-null token.
 * @param headerName header to set; default `Authorization`.
 */
fun bearerTokenInterceptor(
    tokens: Flow<String?>,
    gateStreaming: Boolean = true,
    headerName: String = "Authorization",
): UrpcClientInterceptor = object : UrpcClientInterceptor {
    override suspend fun interceptOpen(context: UrpcCallContext) {
        // Only streaming calls with gating on wait for a non-null token; a flow that never emits
        // one keeps the call suspended. Unary calls read the first value and proceed.
        val token = if (gateStreaming && context.kind != UrpcCallKind.UNARY) {
            tokens.filterNotNull().first()
        } else {
            tokens.first()
        }
        // A null token leaves metadata untouched, so any header already set under headerName stays
        // as it is.
        token?.let { context.metadata[headerName] = "Bearer $it" }
    }
}
