/*
 * Stand-in for the Enro navigation library (dev.enro.annotations): markers only, read by no
 * processor here.
 */
package dev.enro.annotations

import dev.enro.NavigationKey
import kotlin.reflect.KClass

public annotation class NavigationDestination(val key: KClass<out NavigationKey>)

public annotation class GeneratedNavigationBinding(val destination: String, val navigationKey: String)
