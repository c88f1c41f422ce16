/*
 * The key that asks for a permission and its destination, whose content lives in
 * ComposableSingletons$RequestPermissionDestination_androidKt, with the two screens it shows when
 * the system can't ask: a permanent denial, and a location permission held only in part. Both
 * offer the app settings and, when the user comes back, answer Granted if the permission is now
 * held.
 */
package dev.calvivik.udytils.permissions

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import dev.calvivik.udytils.android.ApplicationSettingsDestination
import dev.calvivik.udytils.permissions.PermissionStatus.Denied
import dev.calvivik.udytils.permissions.PermissionStatus.DeniedPermanently
import dev.calvivik.udytils.permissions.PermissionStatus.Granted
import dev.calvivik.udytils.ui.generated.resources.*
import dev.enro.NavigationHandle
import dev.enro.NavigationKey
import dev.enro.annotations.NavigationDestination
import dev.enro.complete
import dev.enro.ui.NavigationDestinationProvider
import kotlinx.serialization.Serializable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

@Serializable
public data class RequestPermissionDestination<T : Permission>(
    val permission: T,
) : NavigationKey.WithResult<PermissionStatus<T>>

@NavigationDestination(RequestPermissionDestination::class)
public val requestPermissionDestination: NavigationDestinationProvider<RequestPermissionDestination<Permission>> =
    NavigationDestinationProvider(`ComposableSingletons$RequestPermissionDestination_androidKt`.`lambda$_91016750`)

/** True when the key asks for Location, approximate location is held, and not all it asks for is. */
internal fun hasIncorrectLocationPermission(navigation: NavigationHandle<RequestPermissionDestination<Permission>>): Boolean {
    val permission = navigation.key.permission
    // Location() with no flags maps to ACCESS_COARSE_LOCATION alone.
    return permission is Permission.Location && hasPermission(Permission.Location()) && !hasPermission(permission)
}

@Composable
internal fun PermanentlyDeniedContent(navigation: NavigationHandle<RequestPermissionDestination<Permission>>) =
    OpenSettingsContent(navigation, DeniedPermanently(navigation.key.permission), "is denied. You can allow it in the app settings.")

@Composable
internal fun IncorrectLocationPermissionContent(navigation: NavigationHandle<RequestPermissionDestination<Permission>>) =
    OpenSettingsContent(navigation, Denied(navigation.key.permission), "is allowed only in part. You can allow the rest in the app settings.")

/** Names the permission and what is wrong; Close answers [status], Open Settings the state on return. */
@Composable
private fun OpenSettingsContent(
    navigation: NavigationHandle<RequestPermissionDestination<Permission>>,
    status: PermissionStatus<Permission>,
    problem: String,
) {
    val permission = navigation.key.permission
    AlertDialog(
        onDismissRequest = { navigation.complete(status) },
        confirmButton = {
            TextButton(
                onClick = {
                    navigation.open(ApplicationSettingsDestination) {
                        navigation.complete(if (hasPermission(permission)) Granted(permission) else status)
                    }
                },
                content = `ComposableSingletons$RequestPermissionDestination_androidKt`.`lambda$_548202501`,
            )
        },
        dismissButton = {
            TextButton(
                onClick = { navigation.complete(status) },
                content = `ComposableSingletons$RequestPermissionDestination_androidKt`.`lambda$898378365`,
            )
        },
        text = { Text("${stringResource(permission.nameResource)} $problem") },
    )
}

private val Permission.nameResource: StringResource
    get() = when (this) {
        Permission.Bluetooth.Connect -> Res.string.permission_name_bluetoothConnect
        Permission.Bluetooth.Scan -> Res.string.permission_name_bluetoothScan
        Permission.Camera -> Res.string.permission_name_camera
        Permission.Microphone -> Res.string.permission_name_microphone
        Permission.Notifications -> Res.string.permission_name_notifications
        Permission.Phone -> Res.string.permission_name_phone
        Permission.NearbyWifiDevices -> Res.string.permission_name_nearbyWifiDevices
        is Permission.Location -> Res.string.permission_name_location
    }
