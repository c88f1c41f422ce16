/*
 * Registers a navigation binding that ties ApplicationSettingsDestination keys to the
 * applicationSettingsDestination destination. When the module runs invoke, it first resolves a
 * serializer for the key class and falls back to the parcelable one if that fails. It then puts
 * the key class, a serializers module built from that serializer, and the destination into one
 * NavigationBinding.
 */
package enro_generated_bindings

import dev.enro.annotations.GeneratedNavigationBinding
import dev.enro.controller.NavigationModule
import dev.enro.controller.NavigationModuleAction
import dev.enro.serialization.SerializerForParcelableNavigationKey
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer

@GeneratedNavigationBinding(destination = "dev.calvivik.udytils.android.applicationSettingsDestination", navigationKey = "dev.calvivik.udytils.android.ApplicationSettingsDestination")
public class _dev_calvivik_udytils_android_applicationSettingsDestination_GeneratedNavigationBinding : NavigationModuleAction {

  override fun NavigationModule.BuilderScope.invoke() {
    val destination = dev.calvivik.udytils.android.applicationSettingsDestination
    // Type arguments of the key are serialized polymorphically; falls back to the parcelable serializer
    val serializer = runCatching {
      kotlinx.serialization.serializer(
          dev.calvivik.udytils.android.ApplicationSettingsDestination::class,
          typeOf<dev.calvivik.udytils.android.ApplicationSettingsDestination>().arguments.map { PolymorphicSerializer(Any::class) },
          false
      ) as KSerializer<Any>
    }.getOrNull() ?: SerializerForParcelableNavigationKey(dev.calvivik.udytils.android.ApplicationSettingsDestination::class) as KSerializer<Any>
    // The same serializer instance goes into the serializers module, so the binding and its module
    // always agree on how this key is encoded.
    binding(
        dev.enro.NavigationBinding(
            dev.calvivik.udytils.android.ApplicationSettingsDestination::class,
            ApplicationSettingsDestinationSerializersModule(serializer),
            destination,
            false
        )
    )
  }
}
