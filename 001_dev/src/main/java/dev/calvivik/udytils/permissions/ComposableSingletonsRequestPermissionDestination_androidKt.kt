/*
 * Holds the composable lambdas for a permission request screen and its two button labels, each
 * built once as a plain composable lambda and exposed through internal getters. The main lambda
 * reads the requested permission from the navigation key and maps it to manifest permissions. If
 * there are none, it completes navigation with Granted. Otherwise it fixes an initial status, then
 * completes the navigation, launches the system request, or shows the incorrect-location or
 * permanently-denied content. The launcher callback merges the per-permission results into one
 * status, stores whether it is permanently denied, and completes the navigation.
 */
package dev.calvivik.udytils.permissions

import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.core.app.ActivityCompat
import dev.enro.complete
import dev.enro.ui.NavigationDestinationScope
import dev.calvivik.udytils.permissions.PermissionStatus.Denied
import dev.calvivik.udytils.permissions.PermissionStatus.DeniedPermanently
import dev.calvivik.udytils.permissions.PermissionStatus.Granted

public object `ComposableSingletons$RequestPermissionDestination_androidKt` {
  
  private var lambda_91016750:
      @Composable (NavigationDestinationScope<RequestPermissionDestination<Permission>>) -> Unit = @Composable {
      destinationScope: NavigationDestinationScope<RequestPermissionDestination<Permission>> ->
    val permission = destinationScope.navigation.key.permission
    // Keyed on the permission, so the manifest list is rebuilt only when the key's permission
    // changes.
    val androidPermissions = remember(permission) {
      destinationScope.navigation.key.permission.getAndroidManifestPermissions()
    }
    if (androidPermissions.isEmpty()) {
      LaunchedEffect(Unit) {
        destinationScope.navigation.complete(Granted(destinationScope.navigation.key.permission))
      }
    } else {
      // Throws if no activity is present; both the stored denial state and the rationale check
      // below need one.
      val activity = requireNotNull(LocalActivity.current)
      val permanentlyDeniedState = remember { PermanentlyDeniedState(activity) }
      // Remembered with no keys, so the status is fixed for the life of this composition and later
      // changes don't switch the branch below. A current grant takes priority over a stored
      // permanent denial.
      val initialStatus = remember {
        val isPermissionGranted = hasPermission(permission)
        val isPermanentlyDenied = permanentlyDeniedState.isPermanentlyDenied(permission)
        when {
          isPermissionGranted -> Granted(permission)
          isPermanentlyDenied -> DeniedPermanently(permission)
          else -> Denied(permission)
        }
      }
      val contract = ActivityResultContracts.RequestMultiplePermissions()
      // Combines the result of every requested manifest permission into one status
      val callback: (Map<String, @kotlin.jvm.JvmSuppressWildcards Boolean>) -> Unit =
          remember(destinationScope, activity, permanentlyDeniedState) {
            { result: Map<String, Boolean> ->
              val requestedPermission = destinationScope.navigation.key.permission
              // After a denial, a true rationale result means the user can be asked again
              // (Denied). A false result is treated as a permanent denial.
              val statuses = result.map { (androidPermission, isGranted) ->
                when {
                  isGranted -> Granted(requestedPermission)
                  ActivityCompat.shouldShowRequestPermissionRationale(
                      activity,
                      androidPermission
                  ) -> Denied(requestedPermission)
                  else -> DeniedPermanently(requestedPermission)
                }
              }
              // Example: {A granted, B denied with rationale} gives Granted and Denied, so the
              // combined status is Denied. If B had no rationale, it would be DeniedPermanently.
              // An empty result map (a cancelled request) grants nothing, which gives Denied.
              val combinedResult = when {
                statuses.isNotEmpty() && statuses.all { it is Granted } -> Granted(requestedPermission)
                statuses.any { it is DeniedPermanently } -> DeniedPermanently(requestedPermission)
                else -> Denied(requestedPermission)
              }
              // Written for every outcome, so a later Granted or Denied result clears an earlier
              // permanent flag.
              permanentlyDeniedState.setPermanentlyDenied(
                  requestedPermission,
                  combinedResult is DeniedPermanently
              )
              destinationScope.navigation.complete(combinedResult)
            }
          }
      val launcher = rememberLauncherForActivityResult(contract, callback)
      val shouldShowIncorrectLocationPermission = hasIncorrectLocationPermission(
          destinationScope.navigation
      )
      // The incorrect-location check comes first, so its content is shown even when the permission
      // is already granted.
      when {
        shouldShowIncorrectLocationPermission -> {
          IncorrectLocationPermissionContent(destinationScope.navigation)
        }
        initialStatus is Granted -> {
          LaunchedEffect(Unit) {
            destinationScope.navigation.complete(initialStatus)
          }
        }
        initialStatus is Denied -> {
          // Keyed on Unit, so the request is launched once when this branch enters composition,
          // not on every recomposition.
          LaunchedEffect(Unit) { launcher.launch(androidPermissions.toTypedArray()) }
        }
        initialStatus is DeniedPermanently -> {
          PermanentlyDeniedContent(destinationScope.navigation)
        }
      }
    }
  }

  /**
   * Label content for the button that opens the app's settings.
   */
  private var lambda_548202501: @Composable (RowScope) -> Unit =
      @Composable { _: RowScope ->
    Text(text = "Open Settings")
  }

  /**
   * Close label, drawn in onSurface at 66% alpha so it looks secondary.
   */
  private var lambda_898378365: @Composable (RowScope) -> Unit =
      @Composable { _: RowScope ->
    Text(text = "Close", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.66f))
  }

  /**
   * Read-only internal accessors for the private lambda fields above.
   */
  internal val `lambda$_91016750`:
      @Composable (NavigationDestinationScope<RequestPermissionDestination<Permission>>) -> Unit
    get() = lambda_91016750

  internal val `lambda$_548202501`: @Composable (RowScope) -> Unit
    get() = lambda_548202501

  internal val `lambda$898378365`: @Composable (RowScope) -> Unit
    get() = lambda_898378365
}
