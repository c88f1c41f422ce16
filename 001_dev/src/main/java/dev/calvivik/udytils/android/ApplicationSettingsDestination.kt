/*
 * Navigation key for opening this app's system settings screen, returning Unit.
 */
package dev.calvivik.udytils.android

import dev.enro.NavigationKey
import kotlinx.serialization.Serializable

@Serializable
public data object ApplicationSettingsDestination : NavigationKey.WithResult<Unit>
