/*
 * Supplies a serializers-module configuration step that registers one key serializer for
 * ApplicationSettingsDestination under three lookups: contextual, polymorphic over Any, and
 * polymorphic over NavigationKey.
 */
package enro_generated_bindings

import dev.enro.NavigationKey
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModuleBuilder
import kotlinx.serialization.modules.polymorphic

public class ApplicationSettingsDestinationSerializersModule(
  private val `serializer`: KSerializer<Any>,
) : Function1<SerializersModuleBuilder, Unit> {
  /**
   * Every registration casts the shared KSerializer<Any> to the key type without a check, so the
   * constructor argument must be a serializer for this key class.
   */
  override operator fun invoke(builder: SerializersModuleBuilder) {
    builder.contextual(dev.calvivik.udytils.android.ApplicationSettingsDestination::class,
        `serializer` as KSerializer<dev.calvivik.udytils.android.ApplicationSettingsDestination>)
    builder.polymorphic(Any::class) {
      subclass(dev.calvivik.udytils.android.ApplicationSettingsDestination::class,
          `serializer` as KSerializer<dev.calvivik.udytils.android.ApplicationSettingsDestination>)
    }
    // Registering under NavigationKey lets a value typed as the base key interface be encoded and
    // decoded as this subclass.
    builder.polymorphic(NavigationKey::class) {
      subclass(dev.calvivik.udytils.android.ApplicationSettingsDestination::class,
          `serializer` as KSerializer<dev.calvivik.udytils.android.ApplicationSettingsDestination>)
    }
  }
}
