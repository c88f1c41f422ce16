/*
 * Reports whether a permission is held by checking each manifest permission mapped to it.
 */
package dev.calvivik.udytils.permissions

import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import dev.calvivik.udytils.android.Udytils

/**
 * An empty list makes all() return true, so a permission needing nothing on this API level counts
 * as held.
 */
fun hasPermission(permission: Permission): Boolean = permission.getAndroidManifestPermissions().all {
    ContextCompat.checkSelfPermission(Udytils.application, it) == PackageManager.PERMISSION_GRANTED
}
