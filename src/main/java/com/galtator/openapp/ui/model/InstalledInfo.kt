/*
 * Installed package record: packageName, debuggable and iconUri are reassignable; the other fields
 * are fixed at construction.
 */
package com.galtator.openapp.ui.model

data class InstalledInfo(var packageName: String, val appName: String? = null,
                         val length: Long = 0L, val sourcePath: String? = null, var debuggable: Boolean = false,
                         var iconUri: String? = null)
