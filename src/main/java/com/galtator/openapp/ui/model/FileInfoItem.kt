/*
 * Builds file-browser entries from paths. createFileItem reads a File's metadata and returns null
 * for missing or hidden files. createParentItem makes a synthetic ".." directory entry with the
 * reserved id -1.
 */
package com.galtator.openapp.ui.model

import java.io.File

data class FileInfoItem(
    val id: Int,
    val path: String,
    val absolutePath: String,
    val name: String,
    val extension: String? = null,
    val size: Long = 0,
    val lastModified: Long = 0,
    val isDirectory: Boolean = false,
    val isDisabled: Boolean = false
) {
    companion object {
        const val DIRECTORY_ID_PARENT = -1
        /**
         * The id is path.hashCode(). absolutePath is re-resolved through File, so a relative value
         * becomes absolute against the working directory.
         */
        fun createFileItem(
            path: String,
            absolutePath: String,
            enabledFileSuffixes: Set<String>? = null
        ): FileInfoItem? {
            val file = File(absolutePath)
            if (!file.exists() || file.isHidden) {
                return null
            }
            // A file is disabled when a non-empty suffix allow-list is given and its extension is not in it
            return FileInfoItem(
                path.hashCode(),
                path,
                file.absolutePath,
                file.name,
                file.extension,
                file.length(),
                file.lastModified(),
                file.isDirectory,
                file.isFile && !enabledFileSuffixes.isNullOrEmpty() && !enabledFileSuffixes.contains(file.extension)
            )
        }

        /**
         * Only id, path, absolutePath, name and isDirectory are set. For example,
         * createParentItem("/sdcard") gives name "..", extension null, size 0 and lastModified 0.
         */
        fun createParentItem(parent: String): FileInfoItem {
            return FileInfoItem(
                DIRECTORY_ID_PARENT,
                parent,
                parent,
                "..",
                isDirectory = true
            )
        }
    }
}
