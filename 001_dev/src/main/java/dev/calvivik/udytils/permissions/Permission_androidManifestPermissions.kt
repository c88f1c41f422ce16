/*
 * Maps each Permission to the Android manifest permission strings it needs on the running device's
 * API level. Runtime checks consume this list, and an empty result means nothing has to be
 * granted.
 */
package dev.calvivik.udytils.permissions

import android.Manifest
import android.os.Build

fun Permission.getAndroidManifestPermissions(): List<String> = when (this) {
    // Below API 31 no runtime permission is mapped here, so Connect and Scan count as held.
    Permission.Bluetooth.Connect -> when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> listOf(Manifest.permission.BLUETOOTH_CONNECT)
        else -> emptyList()
    }
    Permission.Bluetooth.Scan -> when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> listOf(Manifest.permission.BLUETOOTH_SCAN)
        else -> emptyList()
    }
    Permission.Camera -> listOf(Manifest.permission.CAMERA)
    Permission.Microphone -> listOf(Manifest.permission.RECORD_AUDIO)
    Permission.Notifications -> when {
        // Below API 33 the list is empty, so Notifications counts as held.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(Manifest.permission.POST_NOTIFICATIONS)
        else -> emptyList()
    }
    Permission.Phone -> listOf(Manifest.permission.READ_PHONE_STATE)
    Permission.NearbyWifiDevices -> when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(Manifest.permission.NEARBY_WIFI_DEVICES)
        else -> emptyList()
    }
    is Permission.Location -> buildList {
        // Coarse is always present; the flags only add to it. For example, requirePrecise true
        // with requireBackground false yields COARSE then FINE.
        add(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (requirePrecise) add(Manifest.permission.ACCESS_FINE_LOCATION)
        // Background location is only added from API 29 (Q) upward, even when requested.
        if (requireBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
    }
}
