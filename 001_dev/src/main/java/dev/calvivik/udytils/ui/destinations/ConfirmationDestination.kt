/*
 * A key that asks the user to confirm, answering Unit on Confirm, and the dialog it opens.
 * Close, or dismissing the dialog, closes it with no result.
 */
package dev.calvivik.udytils.ui.destinations

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import dev.calvivik.udytils.ui.generated.resources.Res
import dev.calvivik.udytils.ui.generated.resources.close
import dev.calvivik.udytils.ui.generated.resources.confirm
import dev.enro.NavigationKey
import dev.enro.annotations.NavigationDestination
import dev.enro.complete
import dev.enro.ui.NavigationDestinationProvider
import kotlinx.serialization.Serializable
import org.jetbrains.compose.resources.stringResource

/**
 * A confirmation whose only answer is Unit, sent on Confirm. Only Default is bound by the
 * destination below.
 */
public interface ConfirmationDestination : NavigationKey.WithResult<Unit> {
    public val title: String
    public val message: String

    /**
     * Serializable so it can be stored and restored as a navigation key; the host test round-trips
     * it through the controller's serializers module.
     */
    @Serializable
    public data class Default(
        override val title: String,
        override val message: String,
    ) : ConfirmationDestination
}

@NavigationDestination(ConfirmationDestination.Default::class)
public val defaultConfirmationDestination: NavigationDestinationProvider<ConfirmationDestination.Default> =
    NavigationDestinationProvider {
        // Confirm completes with Unit, while Close and a dismiss outside the dialog call close,
        // which ends the destination with no result. A caller's result callback therefore fires
        // only on Confirm.
        AlertDialog(
            onDismissRequest = { navigation.close() },
            confirmButton = { TextButton(onClick = { navigation.complete() }) { Text(stringResource(Res.string.confirm)) } },
            dismissButton = { TextButton(onClick = { navigation.close() }) { Text(stringResource(Res.string.close)) } },
            title = { Text(navigation.key.title) },
            text = { Text(navigation.key.message) },
        )
    }
