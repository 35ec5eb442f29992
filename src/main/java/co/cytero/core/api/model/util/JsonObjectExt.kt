/*
 * Typed lookups on Gson objects and arrays. Helpers with a nullable return give null only when the
 * key is absent. The others cast directly and throw on an absent key or a value of the wrong type.
 * The default-taking overloads fall back only when the key is absent.
 */
package co.cytero.core.api.model.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * A key that is present with JSON null gives JsonNull rather than null, so the object cast throws.
 */
fun JsonObject.child(key: String): JsonObject? {
    return this[key]?.asJsonObject
}
/**
 * An index outside the array throws instead of returning null.
 */
fun JsonArray.objAt(index: Int): JsonObject? {
    return this[index]?.asJsonObject
}
fun JsonObject.array(key: String): JsonArray {
    return this[key].asJsonArray
}
fun JsonObject.string(key: String): String {
    return this[key].asString
}
fun JsonObject.optString(key: String): String? {
    return this[key]?.asString
}
/**
 * Each element is cast on its own, so a single non-string entry makes the whole call throw.
 */
fun JsonObject.stringArray(key: String): Array<String>? {
    return this[key]?.asJsonArray?.map { it.asString }?.toTypedArray()
}
fun JsonObject.intArray(key: String): Array<Int>? {
    return this[key]?.asJsonArray?.map { it.asInt }?.toTypedArray()
}
fun JsonObject.floatArray(key: String): Array<Float>? {
    return this[key]?.asJsonArray?.map { it.asFloat }?.toTypedArray()
}
fun JsonObject.stringList(key: String): List<String>? {
    return this[key]?.asJsonArray?.map { it.asString }?.toList()
}
fun JsonObject.intList(key: String): List<Int>? {
    return this[key]?.asJsonArray?.map { it.asInt }?.toList()
}
fun JsonObject.floatList(key: String): List<Float>? {
    return this[key]?.asJsonArray?.map { it.asFloat }?.toList()
}
fun JsonObject.boolean(key: String): Boolean {
    return this[key].asBoolean
}
fun JsonObject.boolean(key: String, defaultValue: Boolean): Boolean {
    return this[key]?.asBoolean ?: defaultValue
}
fun JsonObject.int(key: String): Int {
    return this[key].asInt
}
fun JsonObject.int(key: String, defaultValue: Int): Int {
    return this[key]?.asInt ?: defaultValue
}
