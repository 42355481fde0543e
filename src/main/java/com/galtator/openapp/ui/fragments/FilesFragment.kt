/*
 * Base fragment for browsing a file tree. onViewCreated reads the title, start directory and
 * allowed file suffixes from its arguments, builds the list, then hands the start directory to the
 * subclass through reloadCurrentDirectory. loadDirectory scans a directory on the IO dispatcher
 * with the subclass's resolveFile and listFiles, sorts the result and fills the adapter on the
 * main thread. Tapping a directory row loads that directory, and tapping any other enabled row
 * goes to the listener.
 */
package com.galtator.openapp.ui.fragments

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtator.openapp.databinding.FragmentFilesBinding
import com.galtator.openapp.ui.adapters.FilesAdapter
import com.galtator.openapp.ui.model.FileInfoItem
import com.galtator.openapp.ui.view.LoadingLayoutKit
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文件系统浏览基类，统一展示目录结构、支持过滤特定后缀并响应单项点击。
 */
abstract class FilesFragment : BaseCompatFragment<FragmentFilesBinding>() {

    /**
     * Path of primary external storage, resolved on first use; it is the default start directory
     * and the level at which no parent row is added.
     */
    val sdcardPath by lazy {
        Environment.getExternalStorageDirectory().path
    }
    private val filesList: RecyclerView
        get() = binding.fileList
    private val titleView
        get() = binding.statusText
    private val pathView
        get() = binding.pathText

    /**
     * Filled once from the arguments and passed unchanged to listFiles; as a set, repeated
     * suffixes collapse.
     */
    private val enabledFileSuffixes = HashSet<String>()
    private var title: String? = null
    /**
     * Set in onViewCreated; reading it or currentDirectoryFile before then throws.
     */
    lateinit var currentDirectoryPath: String

    var listener: Listener? = null

    private lateinit var adapter: FilesAdapter

    /**
     * Holds the running scan so that a new load can cancel it before it appends stale rows.
     */
    private var loadJob: Job? = null

    /**
     * 目录加载完成与文件被选中时的回调。
     */
    interface Listener {
        fun onDirectoryLoaded(fragment: Fragment, directoryPath: String, directory: File)

        fun onFileSelected(fragment: Fragment, item: FileInfoItem)
    }

    fun setOnFileSelectedListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * 绑定列表与事件，初始化目录后立即加载首屏数据。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = getArguments() ?: Bundle()
        title = arguments.getString("title")
        currentDirectoryPath = arguments.getString("target_dir") ?: sdcardPath
        val suffixes = arguments.getStringArray("enabled_file_suffixes")
        if (suffixes != null) {
            // With no suffix array in the arguments the set stays empty.
            enabledFileSuffixes.addAll(suffixes.toList())
        }

        if (TextUtils.isEmpty(title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        }

        filesList.layoutManager = LinearLayoutManager(view.context)
        adapter = FilesAdapter(ArrayList())
        // The row at the clicked position may be null, and then the click is ignored.
        adapter.setOnItemClickHandler { _, _, position ->
            adapter.items[position]?.let { item ->
                handleItemClick(item)
            }
        }
        filesList.adapter = adapter

        // Must come after the path and adapter are set up above, since loading reads both.
        reloadCurrentDirectory()
    }

    /**
     * 处理点击行为：目录则进入，文件则通知监听器。
     */
    private fun handleItemClick(item: FileInfoItem) {
        if (item.isDisabled) {
            return
        }
        if (item.isDirectory) {
            loadDirectory(item.path)
        } else {
            listener?.onFileSelected(this, item)
        }
    }

    /**
     * 切换目录并在后台线程扫描目标目录，避免阻塞主线程。
     */
    fun loadDirectory(directoryPath: String) {
        // Rows are rebuilt from scratch: a parent row first, then the scanned entries once the
        // background work returns.
        loadJob?.cancel()
        adapter.items.clear()
        // No parent row at the storage root, nor where File.parent is null, such as at "/".
        if (directoryPath != sdcardPath) {
            File(directoryPath).parent?.let { parent ->
                adapter.items.add(FileInfoItem.createParentItem(parent))
            }
        }
        // The list is refreshed at once only when moving to another directory; reloading the same
        // one refreshes it after the scan.
        if (directoryPath != currentDirectoryPath) {
            adapter.notifyDataSetChanged()
        }
        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            val root = resolveFile(directoryPath)
            val items = listFiles(directoryPath, root, enabledFileSuffixes)
            items.sortWith(makeItemComparator())
            withContext(Dispatchers.Main) {
                // The path changes only after the scan, so while loading it still names the
                // previous directory.
                currentDirectoryPath = directoryPath
                pathView.text = directoryPath
                adapter.items.addAll(items)
                adapter.notifyDataSetChanged()
                LoadingLayoutKit.remove(binding.listContainer)

                listener?.onDirectoryLoaded(this@FilesFragment, directoryPath, root)
            }
        }
    }

    /**
     * 返回当前目录对应的 File 实例。
     */
    val currentDirectoryFile: File
        get() = resolveFile(currentDirectoryPath)

    // 返回上级目录的条目（id 为 -1）总排在最前，其余按名称忽略大小写排序
    private fun makeItemComparator(): Comparator<FileInfoItem?> {
        // A null item or null name sorts as an empty name, so ahead of named entries; "A.txt"
        // versus "b.txt" compares "a.txt" with "b.txt" and returns a negative value.
        return Comparator { item1, item2 ->
            if (item1?.id == FileInfoItem.DIRECTORY_ID_PARENT) return@Comparator -1
            if (item2?.id == FileInfoItem.DIRECTORY_ID_PARENT) return@Comparator 1

            val name1 = item1?.name?.lowercase(Locale.ROOT) ?: ""
            val name2 = item2?.name?.lowercase(Locale.ROOT) ?: ""
            return@Comparator name1.compareTo(name2)
        }
    }

    /**
     * 子类提供的目录解析逻辑。
     */
    abstract fun resolveFile(path: String): File

    /**
     * 子类重新加载指定目录。
     */
    abstract fun loadFiles(directoryPath: String)

    /**
     * 子类返回目录下的实际条目列表。
     */
    abstract fun listFiles(
        directoryPath: String,
        directoryAbsoluteFile: File,
        enabledFileSuffixes: Set<String>
    ): MutableList<FileInfoItem>

    /**
     * 把当前目录交给子类重新加载。
     */
    fun reloadCurrentDirectory() {
        loadFiles(currentDirectoryPath)
    }

    /**
     * Inflated without attaching to the container, because the fragment framework adds the view
     * itself.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentFilesBinding {
        return FragmentFilesBinding.inflate(inflater, container, false)
    }
}
