/*
 * Stand-in for the Enro navigation library (dev.enro.ui): a destination is composable content.
 */
package dev.enro.ui

import androidx.compose.runtime.Composable
import dev.enro.NavigationHandle
import dev.enro.NavigationKey

public class NavigationDestinationProvider<K : NavigationKey>(
    internal val content: @Composable NavigationDestinationScope<K>.() -> Unit,
)

public class NavigationDestinationScope<K : NavigationKey> internal constructor(
    public val navigation: NavigationHandle<K>,
)
