/*
 * Registers a navigation binding in an Enro navigation module that ties the
 * RequestPermissionDestination key, typed with Permission, to requestPermissionDestination. When
 * the module runs this action, it first resolves a serializer for the key. It then gives the
 * binding a serializers-module block that exposes that serializer contextually and under the Any
 * and NavigationKey polymorphic bases, so a key held as either base type can still be encoded and
 * decoded.
 */
package enro_generated_bindings

import dev.enro.NavigationBinding
import dev.enro.NavigationKey
import dev.enro.annotations.GeneratedNavigationBinding
import dev.enro.controller.NavigationModule
import dev.enro.controller.NavigationModuleAction
import dev.enro.serialization.SerializerForParcelableNavigationKey
import dev.calvivik.udytils.permissions.Permission
import dev.calvivik.udytils.permissions.RequestPermissionDestination
import dev.calvivik.udytils.permissions.requestPermissionDestination
import kotlin.reflect.KClass
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.serializer

@GeneratedNavigationBinding(
    destination = "dev.calvivik.udytils.permissions.requestPermissionDestination",
    navigationKey = "dev.calvivik.udytils.permissions.RequestPermissionDestination",
)
public class _dev_calvivik_udytils_permissions_requestPermissionDestination_GeneratedNavigationBinding :
    NavigationModuleAction {
  override fun NavigationModule.BuilderScope.invoke() {
    // Falls back to the Parcelable-based serializer when no kotlinx serializer can be resolved
    val navigationKeySerializer: KSerializer<*> = kotlin.runCatching {
      serializer(
        RequestPermissionDestination::class,
        typeOf<RequestPermissionDestination<Permission>>().arguments.map { PolymorphicSerializer(Any::class) },
        false,
      )
    }.getOrElse { SerializerForParcelableNavigationKey(RequestPermissionDestination::class) }
    // A class literal cannot carry generic arguments, so the star-typed class is cast to the
    // Permission-typed class that the registrations below need.
    val navigationKeyClass = RequestPermissionDestination::class as KClass<RequestPermissionDestination<Permission>>
    binding(
      NavigationBinding(
        navigationKeyClass,
        {
          // Each registration casts the serializer back to the key type, because after the
          // fallback it is held as a star-projected KSerializer.
          contextual(navigationKeyClass, navigationKeySerializer as KSerializer<RequestPermissionDestination<Permission>>)
          polymorphic(baseClass = Any::class) {
            subclass(navigationKeyClass, navigationKeySerializer as KSerializer<RequestPermissionDestination<Permission>>)
          }
          polymorphic(baseClass = NavigationKey::class) {
            subclass(navigationKeyClass, navigationKeySerializer as KSerializer<RequestPermissionDestination<Permission>>)
          }
        },
        requestPermissionDestination,
        false,
      ),
    )
  }
}
