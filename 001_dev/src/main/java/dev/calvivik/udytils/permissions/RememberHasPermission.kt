/*
 * Exposes a permission check to Compose as a value that is recomputed each time the host lifecycle
 * changes state.
 */
package dev.calvivik.udytils.permissions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun rememberHasPermission(permission: Permission): Boolean {
    // Kept across recompositions for one permission, so it refreshes through the effect below or
    // when the permission changes.
    val permissionState = remember(permission) { mutableStateOf(hasPermission(permission)) }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Each lifecycle transition recomposes here and restarts the effect, so a grant made elsewhere
    // shows up on resume.
    val currentState = lifecycle.currentStateFlow.collectAsState().value
    // Re-check the permission whenever the lifecycle state changes.
    LaunchedEffect(currentState) {
        permissionState.value = hasPermission(permission)
    }

    return permissionState.value
}
