/*
 * Nullable package, class, display name and icon URI describing an app shortcut.
 */
package com.galtator.openapp.ui.model

data class AppShortcutInfo(
    val packageName: String? = null,
    val className: String? = null,
    val displayName: String? = null,
    val iconUri: String? = null
)
