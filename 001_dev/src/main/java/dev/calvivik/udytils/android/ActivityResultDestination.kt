/*
 * A destination that launches an activity-result contract once with its input and completes with
 * the mapped result when the activity result comes back.
 */
package dev.calvivik.udytils.android

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import dev.enro.NavigationKey
import dev.enro.complete
import dev.enro.ui.NavigationDestinationProvider
import kotlin.reflect.KClass

/**
 * Builds the destination's content: block runs on a scope bound to the hosting activity and
 * describes one contract launch plus a mapping. The mapped result becomes the value the navigation
 * completes with, so R must match the key's result type.
 */
public fun <R, K : NavigationKey.WithResult<R>> activityResultDestination(
    keyClass: KClass<K>,
    block: ActivityResultDestinationScope.() -> ActivityResultDestinationScope.MappedResult<*, *, R>,
): NavigationDestinationProvider<K> = NavigationDestinationProvider {
    // Throws IllegalArgumentException if the destination is composed where no activity is
    // provided.
    val activity = requireNotNull(LocalActivity.current)
    // remember keeps the request across recompositions, so block runs once each time the
    // destination enters composition rather than on every recomposition.
    val request = remember { ActivityResultDestinationScope(activity).block() }
    // Completing the navigation hands the mapped value back to whoever opened the key.
    request.Launch { navigation.complete(it) }
}

/**
 * The receiver of activityResultDestination's block; its constructor is internal, so callers get
 * one only inside that block.
 */
public class ActivityResultDestinationScope internal constructor(public val activity: Activity) {
    public class WithInput<I, O> internal constructor(
        internal val contract: ActivityResultContract<I, O>,
        internal val input: I,
    )

    /**
     * Pairs a contract-and-input request with the function that turns the contract's raw output O
     * into the result R.
     */
    public class MappedResult<I, O, R> internal constructor(
        private val request: WithInput<I, O>,
        private val block: (O) -> R,
    ) {
        @Composable
        internal fun Launch(onResult: (R) -> Unit) {
            // The callback maps the raw output through block before onResult, so callers only ever
            // see R.
            val launcher = rememberLauncherForActivityResult(request.contract) { onResult(block(it)) }
            // Keyed on Unit, so the launch happens once when Launch enters composition and is not
            // repeated on recomposition.
            LaunchedEffect(Unit) { launcher.launch(request.input) }
        }
    }

    public fun <I, O> withInput(contract: ActivityResultContract<I, O>, input: I): WithInput<I, O> =
        WithInput(contract, input)

    /**
     * The parameter named contract is the WithInput built by withInput, which already carries both
     * the contract and its input.
     */
    public fun <I, O, R> withMappedResult(contract: WithInput<I, O>, block: (O) -> R): MappedResult<I, O, R> =
        MappedResult(contract, block)
}
