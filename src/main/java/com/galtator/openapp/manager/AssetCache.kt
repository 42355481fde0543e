/*
 * Copies bundled app assets into a versioned subfolder of the cache directory's "assets" folder
 * and reuses them on later calls. extractAsset gets that subfolder from getCurrentVersionDir.
 * Creating the subfolder also starts a background clearStaleCache that deletes its siblings.
 * Errors are printed and swallowed, so callers get the expected path even when no file was
 * written.
 */
package com.galtator.openapp.manager

import android.content.Context
import com.galtator.utils.FileUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AssetCache {
    private const val CURRENT_VERSION = "20002"

    /**
     * 获取当前版本的资产缓存目录
     */
    fun getCurrentVersionDir(context: Context): File {
        val assetsDir = getAssetsDir(context)
        val versionDir = File(assetsDir, CURRENT_VERSION)

        // Cleanup starts only when the current version folder is newly created. It runs on the IO
        // dispatcher, so this method returns without waiting for it.
        if(!versionDir.exists()){
            versionDir.mkdirs()
            GlobalScope.launch (Dispatchers.IO) {
                clearStaleCache(context)
            }
        }
        return versionDir
    }

    /**
     *  清除旧版本目录，只保留当前版本
     */
    fun clearStaleCache(context: Context) {
        val assetsDir = getAssetsDir(context)
        if (assetsDir.exists()) {
            // The filter accepts every entry whose name differs from CURRENT_VERSION, including
            // plain files, and each accepted entry is deleted.
            assetsDir.listFiles{dir, name ->
                // 返回true的条目会被删除
                // 只删除名称不等于CURRENT_VERSION的目录
                isStaleVersionDir(dir, name)
            }?.forEach {
                FileUtils.deleteFile(it)
            }
        }
    }

    private fun isStaleVersionDir(dir: File, name: String): Boolean {
        return name != CURRENT_VERSION
    }

    fun getAssetsDir(context: Context): File {
        return File(context.cacheDir, "assets")
    }

    fun extractAsset(context: Context, assetPath: String, targetFile: File? = null): File {
        val cacheDir = getCurrentVersionDir(context)
        val cachedFile = File(cacheDir, assetPath)
        try {
            if (!cachedFile.exists()) {
                // Writing to a ".tmp" sibling and renaming afterwards means an interrupted copy
                // never sits under the final name. The exists check above would otherwise treat a
                // partial file as complete.
                val tmpFile = File(cachedFile.path + ".tmp")
                context.assets.open(assetPath).use { input ->
                    FileOutputStream(tmpFile).use { output ->
                        input.copyTo(output)
                    }
                }
                if (!tmpFile.renameTo(cachedFile)) {
                    tmpFile.delete()
                }
            }
            // 如果指定了目标文件，且目标文件不存在或大小不一致，则复制一份
            if (targetFile != null) {
                // Only existence and byte length are compared, so a target of equal size but
                // different content is not recopied.
                if (!targetFile.exists() || targetFile.length() != cachedFile.length()) {
                    FileUtils.copyFile(cachedFile, targetFile)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cachedFile
    }
}
