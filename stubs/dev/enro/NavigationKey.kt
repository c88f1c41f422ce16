/*
 * Stand-in for the Enro navigation library (dev.enro), which no registry here serves: written
 * from this project's callers, with only the members they use.
 */
package dev.enro

import dev.enro.controller.NavigationController
import dev.enro.ui.NavigationDestinationProvider
import dev.enro.ui.NavigationDestinationScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlin.reflect.KClass
import kotlinx.serialization.modules.SerializersModuleBuilder

/** Names a destination and carries its arguments. */
public interface NavigationKey {
    /** A key whose destination answers its opener with an [R]. */
    public interface WithResult<R> : NavigationKey
}

/** Binds keys of [keyType] to [provider]; [serializerModule] registers the key's serializers. */
public class NavigationBinding<K : NavigationKey>(
    public val keyType: KClass<K>,
    public val serializerModule: SerializersModuleBuilder.() -> Unit,
    public val provider: NavigationDestinationProvider<K>,
    public val isPlatformOverride: Boolean,
)

/** What an open destination holds of itself: its [key], and the way to open, close or complete. */
public class NavigationHandle<K : NavigationKey> internal constructor(
    public val key: K,
    private val controller: NavigationController,
    private val provider: NavigationDestinationProvider<K>,
    private val onResult: (Any?) -> Unit,
) {
    public fun open(key: NavigationKey): Unit = controller.open(key)

    /** Opens [key] over this destination; [onResult] gets what it completes with. */
    public fun <R> open(key: NavigationKey.WithResult<R>, onResult: (R) -> Unit): Unit = controller.open(key, onResult)

    /** Removes this destination without a result. */
    public fun close(): Unit = controller.remove(this)

    internal fun completeWith(result: Any?) {
        controller.remove(this)
        onResult(result)
    }

    @Composable
    internal fun Content() {
        val scope = remember { NavigationDestinationScope(this) }
        provider.content(scope)
    }
}

/** Removes this destination and hands [result] to its opener. */
public fun <R> NavigationHandle<out NavigationKey.WithResult<R>>.complete(result: R): Unit = completeWith(result)

public fun NavigationHandle<out NavigationKey.WithResult<Unit>>.complete(): Unit = complete(Unit)
