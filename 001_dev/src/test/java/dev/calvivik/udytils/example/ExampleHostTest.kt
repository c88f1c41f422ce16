/*
 * Runs the example app under Robolectric to check Udytils end to end. It covers installation,
 * hasPermission and rememberHasPermission against shadow grants, the permission destination's
 * system-request and settings-prompt paths, the settings and confirmation destinations, key
 * serialization and the string resources. Before each test, the setup clears Udytils' stored
 * application by reflection, reruns the example's onCreate and builds a resumed ExampleActivity.
 * Helpers open keys through the app's controller and collect their results, click text nodes, and
 * answer the pending system permission request by feeding a result intent back to the activity.
 * Each step then waits for compose to idle before asserting.
 */
package dev.calvivik.udytils.example

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.calvivik.udytils.android.ApplicationSettingsDestination
import dev.calvivik.udytils.android.Udytils
import dev.calvivik.udytils.permissions.PermanentlyDeniedState
import dev.calvivik.udytils.permissions.Permission
import dev.calvivik.udytils.permissions.PermissionStatus.Denied
import dev.calvivik.udytils.permissions.PermissionStatus.DeniedPermanently
import dev.calvivik.udytils.permissions.PermissionStatus.Granted
import dev.calvivik.udytils.permissions.RequestPermissionDestination
import dev.calvivik.udytils.permissions.hasPermission
import dev.calvivik.udytils.permissions.rememberHasPermission
import dev.calvivik.udytils.ui.destinations.ConfirmationDestination
import dev.calvivik.udytils.ui.generated.resources._collectCommonMainString0Resources
import dev.enro.NavigationKey
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExampleHostTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Robolectric creates the manifest's application class, so the cast holds only while
     * ExampleApplication is declared there.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ExampleApplication
    /**
     * Reflective handle on Udytils' private applicationReference field. Setting it to null makes
     * Udytils.application throw until install runs again.
     */
    private val applicationReference = Udytils::class.java.getDeclaredField("applicationReference").apply { isAccessible = true }
    /**
     * Assigned in startAsANewProcess, so it is set before any test body runs.
     */
    private lateinit var host: ActivityController<ExampleActivity>
    private val activity get() = host.get()

    @Before
    fun startAsANewProcess() {
        // Robolectric gives each test a new Application in the same class loader, and Udytils keeps
        // the first: each test starts afresh, as a new process would, and installs Udytils through
        // the example.
        applicationReference.set(Udytils, null)
        // Robolectric already ran onCreate once for this Application; it runs again here because
        // the reset above removed the install.
        app.onCreate()
        // setup() takes the activity through create, start and resume, so its compose content is
        // live for onNodeWithText.
        host = Robolectric.buildActivity(ExampleActivity::class.java).setup()
    }

    /** Opens [key] through the example's controller and collects what it completes with. */
    private fun <R> open(key: NavigationKey.WithResult<R>): List<R> {
        // The list returned is the same one the callback appends to, so results that arrive later,
        // for example after answerPermissionRequest, show up in it.
        val results = mutableListOf<R>()
        app.navigation.open(key) { results += it }
        // Lets the opened destination compose, and possibly launch its system request, before the
        // caller looks for its UI.
        compose.waitForIdle()
        return results
    }

    /**
     * Waits after the click so that callers see the completed result and any dialog change.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick().also { compose.waitForIdle() }

    /** Answers the system permission request as the system does, and returns what it asked for. */
    private fun answerPermissionRequest(vararg grants: Int): List<String> {
        // The names the activity last passed to requestPermissions, in the order the destination
        // asked for them.
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        // grants pair with asked by position: asked [COARSE, FINE] with grants [GRANTED, DENIED]
        // means coarse is granted and fine is denied.
        val answer = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants)
        // Answers the intent the activity started for result, so the activity routes the answer to
        // the pending request.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, answer)
        compose.waitForIdle()
        return asked.toList()
    }

    @Test
    fun exampleInstallsUdytilsOnceAndHasPermissionFollowsGrants() {
        // Clears the install done in setup, so the not-initialized path can be checked.
        applicationReference.set(Udytils, null)
        val error = assertThrows(IllegalArgumentException::class.java) { Udytils.application }
        assertEquals(true, error.message?.startsWith("Udytils application is not initialized."))
        // Reinstalls through the example; the second install with a new Application must leave app
        // in place, as assertSame checks.
        app.onCreate()
        Udytils.install(Application())
        assertSame(app, Udytils.application)

        val precise = Permission.Location(requirePrecise = true)
        // Location() needs only ACCESS_COARSE_LOCATION, while requirePrecise also needs
        // ACCESS_FINE_LOCATION, so coarse alone gives [true, false].
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        assertEquals(listOf(true, false), listOf(hasPermission(Permission.Location()), hasPermission(precise)))
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        assertEquals(true, hasPermission(precise))
    }

    @Test
    fun rememberHasPermissionTurnsTrueAfterAGrantOnResume() {
        // Replaces the example's content with a single Text that tracks the camera permission.
        activity.setContent { Text("Camera held: ${rememberHasPermission(Permission.Camera)}") }
        compose.onNodeWithText("Camera held: false").assertExists()
        // The grant alone doesn't change the text; the value is read again only when the activity
        // resumes.
        shadowOf(app).grantPermissions(CAMERA)
        // A pause and then a resume trigger the re-check that turns the text to true.
        host.pause()
        compose.waitForIdle()
        host.resume()
        compose.onNodeWithText("Camera held: true").assertExists()
    }

    @Test
    fun heldPermissionIsGrantedWithoutASystemRequest() {
        // With the permission already held, the destination answers Granted at once, and
        // lastRequestedPermission stays null because no system request was made.
        shadowOf(app).grantPermissions(CAMERA)
        click("Ask for the camera")
        compose.onNodeWithText("Granted(permission=Camera)").assertExists()
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun systemRequestAnswersMapToStatusesAndThePermanentFlag() {
        // Reads the stored permanent-denial flags that the destination writes after a system
        // answer.
        val state = PermanentlyDeniedState(app)
        val precise = Permission.Location(requirePrecise = true)
        val packageManager = shadowOf(app.packageManager)
        // A rationale shown for fine location makes its denial ordinary. Camera has none, so its
        // denial below becomes DeniedPermanently and sets the flag.
        packageManager.setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        val denied = open(RequestPermissionDestination(precise))
        // Precise location asks for coarse and then fine; coarse granted with fine denied still
        // answers Denied(precise), and no flag is stored.
        assertEquals(listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), answerPermissionRequest(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(listOf(Denied(precise)), denied)
        assertEquals(false, state.isPermanentlyDenied(precise))

        val permanently = open(RequestPermissionDestination(Permission.Camera))
        answerPermissionRequest(PERMISSION_DENIED)
        assertEquals(listOf(DeniedPermanently(Permission.Camera)), permanently)
        assertEquals(true, state.isPermanentlyDenied(Permission.Camera))

        val granted = open(RequestPermissionDestination(Permission.Microphone))
        answerPermissionRequest(PERMISSION_GRANTED)
        assertEquals(listOf(Granted(Permission.Microphone)), granted)

        // A cancelled request answers with no results: nothing is granted.
        val cancelled = open(RequestPermissionDestination(Permission.Phone))
        // A cancelled request returns no data and therefore no grants, which maps to Denied and
        // not DeniedPermanently.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        compose.waitForIdle()
        assertEquals(listOf(Denied(Permission.Phone)), cancelled)

        // Every Location variant shares one flag, and clearing removes it.
        state.setPermanentlyDenied(Permission.Location(), true)
        assertEquals(true, state.isPermanentlyDenied(precise))
        state.setPermanentlyDenied(precise, false)
        assertEquals(false, state.isPermanentlyDenied(Permission.Location()))
    }

    @Test
    fun storedPermanentDenialShowsTheSettingsPrompt() {
        // With the flag stored, the destination skips the system request and shows the settings
        // dialog.
        PermanentlyDeniedState(app).setPermanentlyDenied(Permission.Camera, true)
        val closed = open(RequestPermissionDestination(Permission.Camera))
        // The text is the permission's name resource followed by the problem sentence.
        compose.onNodeWithText("Camera is denied. You can allow it in the app settings.").assertExists()
        click("Close")
        assertEquals(listOf(DeniedPermanently(Permission.Camera)), closed)

        val settled = open(RequestPermissionDestination(Permission.Camera))
        // Open Settings starts the application details screen, and the destination answers when
        // that activity returns.
        click("Open Settings")
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // Granting before the settings screen returns makes the check on return answer Granted
        // instead of DeniedPermanently.
        shadowOf(app).grantPermissions(CAMERA)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        compose.waitForIdle()
        assertEquals(listOf(Granted(Permission.Camera)), settled)
    }

    @Test
    fun approximateLocationAloneShowsTheIncorrectLocationPrompt() {
        // Coarse is held but precise needs fine too, so hasIncorrectLocationPermission is true and
        // the partial-location dialog shows instead of a system request.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        val precise = Permission.Location(requirePrecise = true)
        val results = open(RequestPermissionDestination(precise))
        compose.onNodeWithText("Location is allowed only in part. You can allow the rest in the app settings.").assertExists()
        click("Close")
        // Close on this dialog answers Denied, not DeniedPermanently.
        assertEquals(listOf(Denied(precise)), results)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun applicationSettingsStartsTheDetailsScreenAndAnswersUnit() {
        click("Open app settings")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.action)
        // The data URI is "package:" followed by the app's package name, so the settings screen
        // opens this app's details.
        assertEquals("package:dev.calvivik.udytils.example", started.intent.dataString)
        // Even a cancelled result completes the settings destination, which the example reports as
        // "Back from settings".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        compose.waitForIdle()
        compose.onNodeWithText("Back from settings").assertExists()
    }

    @Test
    fun confirmationDialogConfirmsOrCloses() {
        click("Delete all")
        compose.onNodeWithText("Delete all?").assertExists()
        compose.onNodeWithText("This can't be undone.").assertExists()
        click("Confirm")
        compose.onNodeWithText("Confirmed").assertExists()
        // After Confirm the dialog is gone, because completing it also closes it.
        compose.onNodeWithText("Delete all?").assertDoesNotExist()

        val results = open(ConfirmationDestination.Default("Leave?", "Changes are lost."))
        click("Close")
        compose.onNodeWithText("Leave?").assertDoesNotExist()
        // Close ends the confirmation with no result, so the callback never ran and the list stays
        // empty.
        assertEquals(emptyList<Unit>(), results)
    }

    @Test
    fun keysHeldAsNavigationKeyRoundTripThroughTheModuleSerializers() {
        // Uses the controller's serializers module, which registers the bound key types for
        // polymorphic NavigationKey serialization.
        val json = Json { serializersModule = app.navigation.serializersModule }
        val serializer = PolymorphicSerializer(NavigationKey::class)
        for (key in listOf<NavigationKey>(ApplicationSettingsDestination, ConfirmationDestination.Default("Title", "Text"))) {
            // Each key must decode back to an equal value through the NavigationKey polymorphic
            // serializer.
            assertEquals(key, json.decodeFromString(serializer, json.encodeToString(serializer, key)))
        }
    }

    @Test
    fun everyStringResourceReadsBackItsText() {
        val resources = mutableMapOf<String, StringResource>()
        // mutableMapOf keeps insertion order, so the texts are compared in the order the collector
        // adds them: ten strings in all.
        _collectCommonMainString0Resources(resources)
        val texts = runBlocking { resources.mapValues { getString(it.value) } }
        assertEquals(
            listOf("Close", "Confirm", "Bluetooth Connect", "Bluetooth Scan", "Camera", "Location", "Microphone", "Nearby Wi-Fi Devices", "Notifications", "Phone"),
            texts.values.toList(),
        )
    }
}
