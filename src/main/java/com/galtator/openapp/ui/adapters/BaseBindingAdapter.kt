/*
 * Generic RecyclerView adapter base that keeps a mutable item list, builds holders from a
 * subclass-supplied ViewBinding and binds items through the abstract bind. A full bind also
 * attaches any click and long-click listeners, while a bind with payloads goes to bindPayloads.
 * The list-editing helpers change items first and then send the matching notify call, so the list
 * and RecyclerView stay in step as long as edits go through them.
 */
package com.galtator.openapp.ui.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseBindingAdapter<T, VB : ViewBinding>(data: List<T>? = null) :
    RecyclerView.Adapter<BindingHolder<VB>>() {

    /**
     * A list that passes the MutableList check is kept and shared with the caller, any other list
     * is copied, and null gives an empty list.
     */
    var items: MutableList<T> = when (data) {
        is MutableList<T> -> data
        null -> mutableListOf()
        else -> data.toMutableList()
    }
    var itemClickListener: OnItemClickListener? = null
    var itemLongClickListener: OnItemLongClickListener? = null

    abstract fun createBinding(parent: ViewGroup, viewType: Int): VB

    abstract fun bind(holder: BindingHolder<VB>, position: Int, item: T?)

    open fun bindPayloads(holder: BindingHolder<VB>, position: Int, item: T?, payloads: List<Any>) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<VB> {
        return BindingHolder(createBinding(parent, viewType))
    }

    override fun onBindViewHolder(holder: BindingHolder<VB>, position: Int) {
        bind(holder, position, getItem(position))
        attachListeners(holder)
    }

    /**
     * RecyclerView calls this form; an empty payload list falls back to a full bind with
     * listeners. It is final, so subclasses handle partial updates in bindPayloads.
     */
    final override fun onBindViewHolder(holder: BindingHolder<VB>, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            bindPayloads(holder, position, getItem(position), payloads)
        }
    }

    /**
     * Handlers are set again on every full bind. They read holder.layoutPosition when the click
     * happens, not at bind time, so they report the row's current slot.
     */
    open fun attachListeners(holder: BindingHolder<VB>) {
        itemClickListener?.let { listener ->
            holder.itemView.setOnClickListener { view ->
                listener.onItemClick(this, view, holder.layoutPosition)
            }
        }
        itemLongClickListener?.let { listener ->
            holder.itemView.setOnLongClickListener { view ->
                listener.onItemLongClick(this, view, holder.layoutPosition)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    open fun getItem(position: Int): T? = items.getOrNull(position)

    open fun addItem(item: T) {
        items.add(item)
        // After the add, the new item sits at size minus one: with 4 items it lands at index 4,
        // and that index is notified.
        notifyItemInserted(items.size - 1)
    }

    open fun addItems(collection: Collection<T>) {
        // The start index is taken before addAll grows the list, so it is the index of the first
        // inserted item.
        val start = items.size
        items.addAll(collection)
        notifyItemRangeInserted(start, collection.size)
    }

    open fun insertItem(position: Int, item: T) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    open fun insertItems(position: Int, collection: Collection<T>) {
        items.addAll(position, collection)
        notifyItemRangeInserted(position, collection.size)
    }

    open fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one shift up, so they are rebound: with 10 items, removing index
        // 3 leaves 9 and refreshes 6 rows starting at 3.
        notifyItemRangeChanged(position, items.size - position)
    }

    open fun removeItems(collection: Collection<T>) {
        // removeAll drops every element equal to one in the collection, at positions that are not
        // tracked, so the whole list is refreshed.
        items.removeAll(collection)
        notifyDataSetChanged()
    }

    open fun removeAllItems() {
        // The count is read before clear, because after clearing the size is zero.
        val count = items.size
        items.clear()
        notifyItemRangeRemoved(0, count)
    }

    open fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    open fun setOnItemClickHandler(listener: (BaseBindingAdapter<*, *>, View, Int) -> Unit) {
        // The lambda is wrapped in the listener interface and replaces any earlier click listener;
        // it takes effect on rows bound after this call.
        itemClickListener = ClickListenerWrapper(listener)
    }

    open fun setOnItemLongClickHandler(listener: (BaseBindingAdapter<*, *>, View, Int) -> Boolean) {
        itemLongClickListener = LongClickListenerWrapper(listener)
    }

    open fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    open fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        itemLongClickListener = listener
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseBindingAdapter<*, *>, view: View, position: Int)
    }

    fun interface OnItemLongClickListener {
        fun onItemLongClick(adapter: BaseBindingAdapter<*, *>, view: View, position: Int): Boolean
    }

    fun interface ItemChildClickListener {
        fun onItemChildClick(adapter: BaseBindingAdapter<*, *>, view: View, childView: View, position: Int)
    }

    private class ClickListenerWrapper(
        private val function: (BaseBindingAdapter<*, *>, View, Int) -> Unit,
    ) : OnItemClickListener {
        override fun onItemClick(adapter: BaseBindingAdapter<*, *>, view: View, position: Int) {
            function(adapter, view, position)
        }
    }

    private class LongClickListenerWrapper(
        private val function: (BaseBindingAdapter<*, *>, View, Int) -> Boolean,
    ) : OnItemLongClickListener {
        override fun onItemLongClick(adapter: BaseBindingAdapter<*, *>, view: View, position: Int): Boolean {
            return function(adapter, view, position)
        }
    }
}
