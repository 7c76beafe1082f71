package org.evvero.repo

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.evvero.database.InitialRepository

/** A repository that the app ships with, as its JSON assets list them. */
@Serializable(with = DefaultRepository.Companion::class)
data class DefaultRepository(
    val name: String,
    val address: String,
    val mirrors: List<String> = emptyList(),
    val description: String,
    val certificate: String,
    val enabled: Boolean = true,
) {
    fun toInitialRepository() = InitialRepository(name, address, mirrors, description, certificate, 1, enabled)

    // Written by hand for the JSON shape of the assets; the compiler plugin makes serializer() return it.
    companion object : KSerializer<DefaultRepository> {
        override val descriptor = JsonObject.serializer().descriptor

        override fun deserialize(decoder: Decoder): DefaultRepository {
            val o = (decoder as JsonDecoder).decodeJsonElement().jsonObject
            fun text(key: String) = o.getValue(key).jsonPrimitive.content
            return DefaultRepository(
                name = text("name"),
                address = text("address"),
                mirrors = o["mirrors"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList(),
                description = text("description"),
                certificate = text("certificate"),
                enabled = o["enabled"]?.jsonPrimitive?.boolean ?: true,
            )
        }

        override fun serialize(encoder: Encoder, value: DefaultRepository) {
            (encoder as JsonEncoder).encodeJsonElement(JsonObject(mapOf(
                "name" to JsonPrimitive(value.name),
                "address" to JsonPrimitive(value.address),
                "mirrors" to JsonArray(value.mirrors.map(::JsonPrimitive)),
                "description" to JsonPrimitive(value.description),
                "certificate" to JsonPrimitive(value.certificate),
                "enabled" to JsonPrimitive(value.enabled),
            )))
        }
    }
}
