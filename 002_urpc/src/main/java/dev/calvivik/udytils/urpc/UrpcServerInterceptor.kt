package dev.calvivik.udytils.urpc

/**
 * Hook invoked on the server for an inbound call, given the call's [UrpcCallContext].
 */
public interface UrpcServerInterceptor {
  /**
   * Suspends before the call is handled, so an interceptor may do asynchronous work first.
   */
  public suspend fun interceptCall(context: UrpcCallContext)
}
