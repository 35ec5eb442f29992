/*
 * Each reader returns a default instead of throwing when the key is missing or null, but a present
 * value of the wrong kind can still throw.
 */
package co.cytero.core.api.model.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Lenient readers for search hits: a missing key or a JSON null gives "", null or 0 instead of
 * throwing, unlike the extensions in JsonObjectExt.kt.
 */
private fun value(obj: JsonObject, key: String): JsonElement? = obj[key]?.takeIf { !it.isJsonNull }

/**
 * Numbers and booleans come back as their text, for example 5 gives "5".
 */
fun string(obj: JsonObject, key: String): String = value(obj, key)?.asString ?: ""

/**
 * A value that is not an object gives null instead of throwing.
 */
fun child(obj: JsonObject, key: String): JsonObject? = value(obj, key)?.takeIf { it.isJsonObject }?.asJsonObject

/**
 * A value that is not an array gives null instead of throwing.
 */
fun array(obj: JsonObject, key: String): JsonArray? = value(obj, key)?.takeIf { it.isJsonArray }?.asJsonArray

/**
 * A numeric string such as "12" parses to 12, while non-numeric text throws NumberFormatException.
 */
fun int_(obj: JsonObject, key: String): Int = value(obj, key)?.asInt ?: 0
