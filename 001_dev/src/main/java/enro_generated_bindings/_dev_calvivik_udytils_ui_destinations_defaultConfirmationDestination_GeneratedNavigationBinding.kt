/*
 * Registers a navigation binding in an Enro navigation module from the
 * ConfirmationDestination.Default key to defaultConfirmationDestination. A serializer for the key
 * is resolved each time this action runs. The binding's serializers-module block then registers it
 * contextually and as a subclass of both Any and NavigationKey, so a Default key held as either
 * base type can still be serialized.
 */
package enro_generated_bindings

import dev.enro.NavigationBinding
import dev.enro.NavigationKey
import dev.enro.annotations.GeneratedNavigationBinding
import dev.enro.controller.NavigationModule
import dev.enro.controller.NavigationModuleAction
import dev.enro.serialization.SerializerForParcelableNavigationKey
import dev.calvivik.udytils.ui.destinations.ConfirmationDestination
import dev.calvivik.udytils.ui.destinations.defaultConfirmationDestination
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.serializer

@GeneratedNavigationBinding(
    destination = "dev.calvivik.udytils.ui.destinations.defaultConfirmationDestination",
    navigationKey = "dev.calvivik.udytils.ui.destinations.ConfirmationDestination.Default",
)
public class _dev_calvivik_udytils_ui_destinations_defaultConfirmationDestination_GeneratedNavigationBinding :
    NavigationModuleAction {
  override fun NavigationModule.BuilderScope.invoke() {
    // Falls back to the Parcelable-based serializer when no kotlinx serializer can be resolved
    val navigationKeySerializer: KSerializer<*> = kotlin.runCatching {
      serializer(
        ConfirmationDestination.Default::class,
        typeOf<ConfirmationDestination.Default>().arguments.map { PolymorphicSerializer(Any::class) },
        false,
      )
    }.getOrElse { SerializerForParcelableNavigationKey(ConfirmationDestination.Default::class) }
    binding(
      NavigationBinding(
        ConfirmationDestination.Default::class,
        {
          // The serializer is held with a star type after the runCatching fallback, so each
          // registration casts it back to the Default type.
          contextual(ConfirmationDestination.Default::class, navigationKeySerializer as KSerializer<ConfirmationDestination.Default>)
          polymorphic(baseClass = Any::class) {
            subclass(ConfirmationDestination.Default::class, navigationKeySerializer as KSerializer<ConfirmationDestination.Default>)
          }
          polymorphic(baseClass = NavigationKey::class) {
            subclass(ConfirmationDestination.Default::class, navigationKeySerializer as KSerializer<ConfirmationDestination.Default>)
          }
        },
        defaultConfirmationDestination,
        false,
      ),
    )
  }
}
