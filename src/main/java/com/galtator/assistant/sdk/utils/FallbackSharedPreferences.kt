package com.galtator.assistant.sdk.utils

import android.content.SharedPreferences

/**
 * In-memory SharedPreferences used while the protected storage cannot be opened. Values live as
 * long as this instance; nothing is written to disk.
 */
class FallbackSharedPreferences : SharedPreferences {
    private val values = HashMap<String, Any?>()
    private val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    override fun getAll(): Map<String, *> = synchronized(values) { HashMap(values) }

    override fun getString(key: String, defValue: String?): String? = get(key, defValue)

    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? =
        (get<Set<String>?>(key, defValues))?.let { HashSet(it) }

    override fun getInt(key: String, defValue: Int): Int = get(key, defValue)

    override fun getLong(key: String, defValue: Long): Long = get(key, defValue)

    override fun getFloat(key: String, defValue: Float): Float = get(key, defValue)

    override fun getBoolean(key: String, defValue: Boolean): Boolean = get(key, defValue)

    override fun contains(key: String): Boolean = synchronized(values) { values.containsKey(key) }

    override fun edit(): SharedPreferences.Editor = Editor()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> get(key: String, defValue: T): T = synchronized(values) {
        if (values.containsKey(key)) values[key] as T else defValue
    }

    private inner class Editor : SharedPreferences.Editor {
        private val changes = HashMap<String, Any?>()
        private var clear = false

        override fun putString(key: String, value: String?) = put(key, value)
        override fun putStringSet(key: String, values: Set<String>?) = put(key, values?.let { HashSet(it) })
        override fun putInt(key: String, value: Int) = put(key, value)
        override fun putLong(key: String, value: Long) = put(key, value)
        override fun putFloat(key: String, value: Float) = put(key, value)
        override fun putBoolean(key: String, value: Boolean) = put(key, value)

        // A null value marks the key for removal, as in the platform editor.
        override fun remove(key: String) = put(key, null)

        override fun clear(): SharedPreferences.Editor {
            clear = true
            return this
        }

        override fun commit(): Boolean {
            val changed = ArrayList<String>()
            synchronized(values) {
                if (clear) {
                    values.clear()
                }
                for ((key, value) in changes) {
                    if (value == null) values.remove(key) else values[key] = value
                    changed.add(key)
                }
            }
            val current = synchronized(listeners) { ArrayList(listeners) }
            for (key in changed) {
                current.forEach { it.onSharedPreferenceChanged(this@FallbackSharedPreferences, key) }
            }
            return true
        }

        override fun apply() {
            commit()
        }

        private fun put(key: String, value: Any?): SharedPreferences.Editor {
            changes[key] = value
            return this
        }
    }
}
