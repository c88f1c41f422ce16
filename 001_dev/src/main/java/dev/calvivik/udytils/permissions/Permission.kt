/*
 * The permissions a caller can ask for. getAndroidManifestPermissions maps each one to the
 * manifest permissions it needs on the running API level.
 */
package dev.calvivik.udytils.permissions

import kotlinx.serialization.Serializable

@Serializable
sealed interface Permission {
    @Serializable
    sealed interface Bluetooth : Permission {
        @Serializable
        data object Connect : Bluetooth

        @Serializable
        data object Scan : Bluetooth
    }

    @Serializable
    data object Camera : Permission

    @Serializable
    data object Microphone : Permission

    @Serializable
    data object Notifications : Permission

    @Serializable
    data object Phone : Permission

    @Serializable
    data object NearbyWifiDevices : Permission

    @Serializable
    data class Location(
        val requirePrecise: Boolean = false,
        val requireBackground: Boolean = false,
    ) : Permission
}
