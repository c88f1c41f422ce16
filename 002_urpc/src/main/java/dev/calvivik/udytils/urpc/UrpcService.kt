package dev.calvivik.udytils.urpc

/**
 * One entry in the server's dispatch list.
 */
internal interface UrpcService {
  /**
   * Predicate deciding whether this service handles [call]; checked before [handle]
   * is called.
   */
  fun accepts(call: UrpcServerCall): Boolean

  /**
   * Entry point for one accepted call.
   */
  suspend fun handle(call: UrpcServerCall)
}
