/*
 * Binds ApplicationSettingsDestination to an activity-result destination that opens the system
 * app-details settings screen for the running app. It launches through StartActivityForResult and
 * discards whatever that activity returns.
 */
@file:JvmName("ApplicationSettingsDestinationKt")

package dev.calvivik.udytils.android

import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.activity.result.contract.ActivityResultContracts
import dev.enro.annotations.NavigationDestination
import dev.enro.ui.NavigationDestinationProvider

@NavigationDestination(ApplicationSettingsDestination::class)
public val applicationSettingsDestination: NavigationDestinationProvider<ApplicationSettingsDestination> =
    activityResultDestination(ApplicationSettingsDestination::class) {
        // The raw ActivityResult is mapped to Unit, so callers only learn that the user came back.
        withMappedResult(
            contract = withInput(
                contract = ActivityResultContracts.StartActivityForResult(),
                input = Intent(ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // The "package" scheme URI names which app's details screen to show.
                    data = Uri.fromParts("package", activity.packageName, null)
                }
            ),
            block = { Unit },
        )
    }
