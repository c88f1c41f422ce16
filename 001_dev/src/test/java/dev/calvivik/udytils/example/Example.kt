/*
 * The example host app: installs Udytils and the navigation module of the three generated
 * bindings, and shows the open destinations over buttons that open one of each.
 */
package dev.calvivik.udytils.example

import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import dev.calvivik.udytils.android.ApplicationSettingsDestination
import dev.calvivik.udytils.android.Udytils
import dev.calvivik.udytils.permissions.Permission
import dev.calvivik.udytils.permissions.RequestPermissionDestination
import dev.calvivik.udytils.ui.destinations.ConfirmationDestination
import dev.enro.controller.NavigationController
import dev.enro.controller.createNavigationModule
import enro_generated_bindings._dev_calvivik_udytils_android_applicationSettingsDestination_GeneratedNavigationBinding
import enro_generated_bindings._dev_calvivik_udytils_permissions_requestPermissionDestination_GeneratedNavigationBinding
import enro_generated_bindings._dev_calvivik_udytils_ui_destinations_defaultConfirmationDestination_GeneratedNavigationBinding

/**
 * Has to be the manifest's application class, because ExampleActivity casts its application to
 * this type to reach the controller.
 */
class ExampleApplication : Application() {
    /**
     * One controller for the whole app, built when the Application is constructed, from the three
     * generated bindings: application settings, request permission and default confirmation. Each
     * key the activity opens is bound by one of them.
     */
    val navigation = NavigationController(
        createNavigationModule(
            _dev_calvivik_udytils_android_applicationSettingsDestination_GeneratedNavigationBinding(),
            _dev_calvivik_udytils_permissions_requestPermissionDestination_GeneratedNavigationBinding(),
            _dev_calvivik_udytils_ui_destinations_defaultConfirmationDestination_GeneratedNavigationBinding(),
        )
    )

    override fun onCreate() {
        super.onCreate()
        // Installs Udytils after super.onCreate. The host test shows that a later install with
        // another Application keeps this one.
        Udytils.install(this)
    }
}

class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the controller from the Application, so every activity instance shares one set of
        // open destinations.
        val navigation = (application as ExampleApplication).navigation
        setContent {
            MaterialTheme {
                // Each button's result callback overwrites this text. remember, unlike
                // rememberSaveable, keeps it only while this composition lives.
                var result by remember { mutableStateOf("No result yet") }
                Column {
                    // The result is shown through its toString, such as
                    // "Granted(permission=Camera)" when the camera is already held.
                    Button(onClick = { navigation.open(RequestPermissionDestination(Permission.Camera)) { result = "$it" } }) {
                        Text("Ask for the camera")
                    }
                    // Settings answers when the user comes back, whatever the settings screen
                    // returned.
                    Button(onClick = { navigation.open(ApplicationSettingsDestination) { result = "Back from settings" } }) {
                        Text("Open app settings")
                    }
                    // This callback fires only on Confirm; Close or a dismiss produces no result
                    // and leaves the text as it was.
                    Button(onClick = { navigation.open(ConfirmationDestination.Default("Delete all?", "This can't be undone.")) { result = "Confirmed" } }) {
                        Text("Delete all")
                    }
                    Text(result)
                }
                // Emitted after the Column so that open destinations are drawn over the buttons.
                navigation.Content()
            }
        }
    }
}
