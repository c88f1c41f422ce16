/*
 * Stand-in for the Enro navigation library (dev.enro.controller): modules of bindings, and the
 * host's controller that opens keys and shows their destinations in Compose.
 */
package dev.enro.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import dev.enro.NavigationBinding
import dev.enro.NavigationHandle
import dev.enro.NavigationKey
import kotlinx.serialization.modules.SerializersModule

public class NavigationModule internal constructor(internal val bindings: List<NavigationBinding<*>>) {
    public class BuilderScope internal constructor() {
        internal val bindings = mutableListOf<NavigationBinding<*>>()

        public fun binding(binding: NavigationBinding<*>) {
            bindings += binding
        }
    }
}

/** One step of building a module, such as registering a generated binding. */
public interface NavigationModuleAction {
    public fun NavigationModule.BuilderScope.invoke()
}

public fun createNavigationModule(vararg actions: NavigationModuleAction): NavigationModule =
    NavigationModule(NavigationModule.BuilderScope().apply { actions.forEach { with(it) { invoke() } } }.bindings)

/**
 * Opens keys through the destinations that [module] binds and shows every open destination, the
 * latest over the earlier ones, wherever the host calls [Content].
 */
public class NavigationController(module: NavigationModule) {
    private val bindings = module.bindings.associateBy { it.keyType }
    private val open = mutableStateListOf<NavigationHandle<*>>()

    /** The key serializers of every binding, under their own type and as [NavigationKey]. */
    public val serializersModule: SerializersModule = SerializersModule { module.bindings.forEach { it.serializerModule(this) } }

    public fun open(key: NavigationKey): Unit = openKey(key) {}

    @Suppress("UNCHECKED_CAST")
    public fun <R> open(key: NavigationKey.WithResult<R>, onResult: (R) -> Unit): Unit = openKey(key) { onResult(it as R) }

    @Suppress("UNCHECKED_CAST")
    private fun <K : NavigationKey> openKey(key: K, onResult: (Any?) -> Unit) {
        val binding = requireNotNull(bindings[key::class]) { "No destination is bound to ${key::class.qualifiedName}" }
        open += NavigationHandle(key, this, (binding as NavigationBinding<K>).provider, onResult)
    }

    internal fun remove(handle: NavigationHandle<*>) {
        open.remove(handle)
    }

    @Composable
    public fun Content() {
        for (handle in open) key(handle) { handle.Content() }
    }
}
