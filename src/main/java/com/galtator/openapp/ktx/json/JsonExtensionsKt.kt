/*
 * Kotlin extensions over org.json. The string parsers come in pairs: one throws on bad text, the
 * other returns null. Each typed getter turns any exception into null, which covers a missing key,
 * a wrong type or a null key. Array helpers walk indices and pass the array itself to a callback,
 * so the callback can use these same typed getters. The float variants are built on the double
 * ones.
 */
package com.galtator.openapp.ktx.json

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Throws JSONException on malformed text, unlike toJsonObjectOrNull.
 */
fun String.toJsonObject(): JSONObject {
    return JSONObject(this)
}

fun String.toJsonObjectOrNull(): JSONObject? {
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        null
    }
}

fun String.toJsonArray(): JSONArray {
    return JSONArray(this)
}

fun String.toJsonArrayOrNull(): JSONArray? {
    return try {
        JSONArray(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * The callback gets the array and the index rather than the element, so the caller picks a typed
 * getter such as getStringOrNull(i). The length is read once, so elements added during the loop
 * are not visited.
 */
inline fun JSONArray.forEachJsonIndexed(action: (value: JSONArray, index: Int) -> Unit) {
    for (i in 0 until length()) {
        action(this, i)
    }
}

/**
 * Any parse error, including reaching the end of the input, gives null. A JSON null literal comes
 * back as JSONObject.NULL, not as Kotlin null.
 */
inline fun JSONTokener.nextValueOrNull(): Any? {
    return try {
        nextValue()
    } catch (e: Exception) {
        null
    }
}

/**
 * The result always has the array's length, and a null from transform stays at its index; reified
 * T is needed to create the Array.
 */
inline fun <reified T : Any> JSONArray.mapToArray(transform: (JSONArray, Int) -> T?): Array<T?> {
    return Array(length()) { i -> transform(this, i) }
}

/**
 * Unlike mapToArray, null results are dropped. For example, [1,"x",3] mapped with getIntOrNull
 * gives [1,3].
 */
inline fun <T : Any> JSONArray.mapToList(transform: (JSONArray, Int) -> T?): List<T> {
    val destination = ArrayList<T>()
    for (i in 0 until length()) {
        transform(this, i)?.let { destination.add(it) }
    }
    return destination
}

fun JSONObject.getBooleanOrNull(key: String?): Boolean? {
    // A null key returns null without any lookup.
    return key?.let { try { getBoolean(it) } catch (e: Exception) { null } }
}

fun JSONArray.getBooleanOrNull(index: Int): Boolean? {
    return try { getBoolean(index) } catch (e: Exception) { null }
}

fun JSONObject.getDoubleOrNull(key: String?): Double? {
    return key?.let { try { getDouble(it) } catch (e: Exception) { null } }
}

fun JSONArray.getDoubleOrNull(index: Int): Double? {
    return try { getDouble(index) } catch (e: Exception) { null }
}

fun JSONObject.getFloatOrNull(key: String?): Float? {
    // Narrows the double, so values beyond Float range become infinity.
    return getDoubleOrNull(key)?.toFloat()
}

fun JSONArray.getFloatOrNull(index: Int): Float? {
    return getDoubleOrNull(index)?.toFloat()
}

fun JSONObject.optFloat(key: String?): Float {
    // optDouble yields NaN for a missing or non-numeric value, so this returns Float.NaN rather
    // than null.
    return optDouble(key).toFloat()
}

/**
 * The default goes through a double and back, so the same default comes out when the key is
 * missing.
 */
fun JSONObject.optFloatOrDefault(key: String?, defaultValue: Float): Float {
    return optDouble(key, defaultValue.toDouble()).toFloat()
}

fun JSONArray.optFloat(index: Int): Float {
    return optDouble(index).toFloat()
}

fun JSONArray.optFloatOrDefault(index: Int, defaultValue: Float): Float {
    return optDouble(index, defaultValue.toDouble()).toFloat()
}

fun JSONObject.getIntOrNull(key: String?): Int? {
    return key?.let { try { getInt(it) } catch (e: Exception) { null } }
}

fun JSONArray.getIntOrNull(index: Int): Int? {
    return try { getInt(index) } catch (e: Exception) { null }
}

fun JSONObject.getJsonArrayOrNull(key: String?): JSONArray? {
    return key?.let { try { getJSONArray(it) } catch (e: Exception) { null } }
}

fun JSONArray.getJsonArrayOrNull(index: Int): JSONArray? {
    return try { getJSONArray(index) } catch (e: Exception) { null }
}

fun JSONObject.getJsonObjectOrNull(key: String?): JSONObject? {
    return key?.let { try { getJSONObject(it) } catch (e: Exception) { null } }
}

fun JSONArray.getJsonObjectOrNull(index: Int): JSONObject? {
    return try { getJSONObject(index) } catch (e: Exception) { null }
}

fun JSONObject.getLongOrNull(key: String?): Long? {
    return key?.let { try { getLong(it) } catch (e: Exception) { null } }
}

fun JSONArray.getLongOrNull(index: Int): Long? {
    return try { getLong(index) } catch (e: Exception) { null }
}

/**
 * An explicit JSON null comes back as JSONObject.NULL; only a missing key, a null key or an error
 * gives null.
 */
fun JSONObject.getAnyOrNull(key: String?): Any? {
    return key?.let { try { get(it) } catch (e: Exception) { null } }
}

fun JSONArray.getAnyOrNull(index: Int): Any? {
    return try { get(index) } catch (e: Exception) { null }
}

fun JSONObject.getStringOrNull(key: String?): String? {
    return key?.let { try { getString(it) } catch (e: Exception) { null } }
}

fun JSONArray.getStringOrNull(index: Int): String? {
    return try { getString(index) } catch (e: Exception) { null }
}

fun JSONObject.keysToSet(): Set<String> {
    // LinkedHashSet keeps the order that keys() yields. keysToList returns the same keys as a
    // list.
    val set = LinkedHashSet<String>()
    val iterator = keys()
    while (iterator.hasNext()) set.add(iterator.next())
    return set
}

fun JSONObject.keysToList(): List<String> {
    val list = ArrayList<String>()
    val iterator = keys()
    while (iterator.hasNext()) list.add(iterator.next())
    return list
}
