/*
 * Models a permission check result as one of three states, each holding the permission it
 * describes.
 */
package dev.calvivik.udytils.permissions

sealed interface PermissionStatus<T : Permission> {
    val permission: T

    data class Granted<T : Permission>(override val permission: T) : PermissionStatus<T>

    data class Denied<T : Permission>(override val permission: T) : PermissionStatus<T>

    data class DeniedPermanently<T : Permission>(override val permission: T) : PermissionStatus<T>
}
