/*
 * Lists files under the directory returned by getRootDir, so every path the base FilesFragment
 * passes around is relative to that root. Each child of a directory becomes a FileInfoItem that
 * carries both its root-relative and its absolute path. The companion factory packs the title and
 * the optional suffix filter into the fragment arguments.
 */
package com.galtator.openapp.ui.fragments

import android.os.Bundle
import com.galtator.openapp.R
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ktx.getRootDir
import com.galtator.openapp.ui.model.FileInfoItem
import java.io.File

class VmFilesFragment : FilesFragment() {

    /**
     * A path such as "/docs" resolves to the docs directory inside the root.
     */
    override fun resolveFile(path: String): File {
        return File(getRootDir(), path)
    }

    override fun loadFiles(directoryPath: String) = loadDirectory(directoryPath)

    override fun listFiles(
        directoryPath: String,
        directoryAbsoluteFile: File,
        enabledFileSuffixes: Set<String>,
    ): MutableList<FileInfoItem> {

        val items = mutableListOf<FileInfoItem>()
        try {
            // listFiles returns null for a non-directory or an I/O error, and in that case the
            // list stays empty.
            directoryAbsoluteFile.listFiles()?.forEach { file ->

                val relativePath = file.absolutePath.replace(getRootDir().absolutePath, "")

                // The relative path removes the root's absolute path from the string. For example,
                // root /r and file /r/a.txt give /a.txt. Children for which createFileItem returns
                // null are left out.
                FileInfoItem.createFileItem(
                    path = relativePath,
                    absolutePath = file.absolutePath,
                    enabledFileSuffixes = enabledFileSuffixes,
                )?.let { fileItem ->
                    items += fileItem
                }
            }
        } catch (ex: Exception) {
            // On an exception the items gathered before the failure are still returned.
            ex.printStackTrace()
        }

        return items
    }

    companion object FACTORY {

        /**
         * The suffix array may be null, and it is then stored as a null array under
         * "enabled_file_suffixes". The title is read from the application resources at creation
         * time.
         */
        fun newInstance(enabledFileSuffixes: Array<String>? = null): VmFilesFragment {
            val fragment = VmFilesFragment()

            val bundle = Bundle()
            bundle.putString(
                "title",
                AppContext.resources.getString(R.string.title_file)
            )

            bundle.putStringArray(
                "enabled_file_suffixes",
                enabledFileSuffixes,
            )

            fragment.arguments = bundle

            return fragment
        }
    }
}
