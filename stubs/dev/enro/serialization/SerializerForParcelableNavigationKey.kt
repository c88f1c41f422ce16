/*
 * Stand-in for the Enro navigation library (dev.enro.serialization): the bindings' fallback for a
 * key that has no kotlinx serializer. This stand-in keeps keys in memory only, so it names the key
 * type and refuses to encode or decode it.
 */
package dev.enro.serialization

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public class SerializerForParcelableNavigationKey<T : Any>(private val type: KClass<T>) : KSerializer<T> {
    override val descriptor = PrimitiveSerialDescriptor("ParcelableNavigationKey(${type.qualifiedName})", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: T): Unit = refuse()

    override fun deserialize(decoder: Decoder): T = refuse()

    private fun refuse(): Nothing = throw SerializationException("${type.qualifiedName} has no kotlinx serializer")
}
