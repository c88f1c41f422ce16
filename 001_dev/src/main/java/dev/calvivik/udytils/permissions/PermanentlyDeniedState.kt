/*
 * Remembers which permissions were marked permanently denied, in a private SharedPreferences file
 * named after this class. A permission counts as denied when its key exists, so clearing removes
 * the key rather than storing false.
 */
package dev.calvivik.udytils.permissions

import android.content.Context

/* Persists the permanently-denied state of permissions in shared preferences. */
internal class PermanentlyDeniedState(context: Context) {
    private val sharedPreferences = context.applicationContext.getSharedPreferences(
        /* name = */ PermanentlyDeniedState::class.java.name,
        /* mode = */ Context.MODE_PRIVATE,
    )

    fun isPermanentlyDenied(permission: Permission): Boolean {
        return sharedPreferences.contains(permission.getPreferenceName())
    }

    fun setPermanentlyDenied(
        permission: Permission,
        isPermanentlyDenied: Boolean,
    ) {
        val editor = sharedPreferences.edit()
        if (isPermanentlyDenied) {
            editor.putBoolean(permission.getPreferenceName(), true)
        } else {
            editor.remove(permission.getPreferenceName())
        }
        editor.apply()
    }

    private fun Permission.getPreferenceName(): String {
        // Every Permission.Location variant shares one key, so marking any location permission
        // denied marks them all.
        return if (this is Permission.Location) Permission.Location::class.java.name
        else this::class.java.name
    }
}
