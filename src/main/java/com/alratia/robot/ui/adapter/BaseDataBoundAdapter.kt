/*
 * Base RecyclerView adapter for data-binding rows: subclasses give a layout and fill a binding in
 * bindItem, while this class holds the item list, inflates holders, sets click callbacks and
 * flushes bindings. When a bound variable changes, the rebind callback stops the immediate rebind
 * and posts notifyItemChanged with a private marker payload instead, so the update goes through
 * RecyclerView's normal bind path. The payload overload then calls bindItem only for a full bind
 * or a foreign payload, and always ends with executePendingBindings. The RecyclerView kept from
 * attach to detach is what lets the callback find a row's position.
 */
package com.alratia.robot.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.OnRebindCallback
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

abstract class BaseDataBoundAdapter<T : ViewDataBinding, K>(
    val data: MutableList<K>
) :
    RecyclerView.Adapter<BaseDataBoundAdapter.DataBoundViewHolder<T>>() {

    /**
     * Both listeners receive the item and its index in data, looked up with indexOf at click time
     * rather than the bound position.
     */
    var onItemClickListener: ((item: K, position: Int) -> Unit)? = null
    var onItemLongClickListener: ((item: K, position: Int) -> Unit)? = null

    private var mRecyclerView: RecyclerView? = null

    /**
     * 获取布局
     */
    abstract fun getItemLayoutId(position: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataBoundViewHolder<T> {
        // The view type is passed to getItemLayoutId, not a position; without a getItemViewType
        // override it is 0 for every row.
        val holder = DataBoundViewHolder.create<T>(parent, getItemLayoutId(viewType))
        holder.binding.addOnRebindCallback(mOnRebindCallback)
        return holder
    }

    private val mOnRebindCallback: OnRebindCallback<T> = object : OnRebindCallback<T>() {
        override fun onPreBind(binding: T): Boolean {
            val recyclerView: RecyclerView? = mRecyclerView
            // Returning true lets the binding rebind at once, as when detached or mid-layout,
            // where notify calls are not allowed.
            if (recyclerView == null || recyclerView.isComputingLayout()) {
                return true
            }
            val childAdapterPosition =
                recyclerView.getChildAdapterPosition(
                    binding.root
                )
            if (childAdapterPosition == RecyclerView.NO_POSITION) {
                return true
            }
            // False cancels this rebind; the marker payload brings the row back through
            // onBindViewHolder, which then only executes pending bindings.
            notifyItemChanged(childAdapterPosition, DB_PAYLOAD)
            return false
        }
    }

    protected abstract fun bindItem(holder: DataBoundViewHolder<T>, position: Int)


    /**
     * 禁止重写这个方法，我们改写[bindItem]方法
     */
    override fun onBindViewHolder(holder: DataBoundViewHolder<T>, position: Int) {
        // RecyclerView's own bind path calls the payload overload below, so this is reached only
        // by a direct call.
        throw IllegalArgumentException("just overridden to make final.")
    }

    override fun onBindViewHolder(
        holder: DataBoundViewHolder<T>,
        position: Int,
        payloads: MutableList<Any>
    ) {

        // Empty payloads mean a full bind; a list holding only DB_PAYLOAD means just the binding's
        // own changes are pending, so bindItem and the listeners are skipped.
        if (payloads.isEmpty() || hasNonDataBindingInvalidate(payloads)) {
            bindItem(holder, position)
            val obj = data[position]
            onItemLongClickListener?.let {
                holder.binding.root.setOnLongClickListener { _ ->
                    it(obj, data.indexOf(obj))
                    true
                }
            }
            onItemClickListener?.let {
                holder.binding.root.setOnClickListener { _ ->
                    it(obj, data.indexOf(obj))
                }
            }
        }
        holder.binding.executePendingBindings()
    }


    private fun hasNonDataBindingInvalidate(payloads: List<Any>): Boolean {
        for (obj in payloads) {
            // Compared by identity, so payloads from any other notify call force a full bind.
            if (obj !== DB_PAYLOAD) {
                return true
            }
        }
        return false
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = null
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Replaces the contents in place in the list given to the constructor, then redraws every row.
     */
    fun setNewData(dataList: List<K>) {
        data.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * With -1 the item is appended and notified at the new last index, so with 3 items it lands at
     * 3; other positions insert and shift later items, and add throws outside 0..size.
     */
    fun addSingleData(item: K, position: Int = -1) {
        if (position == -1) {
            data.add(item)
            notifyItemInserted(data.size - 1)
        } else {
            data.add(position, item)
            notifyItemInserted(position)
        }
    }


    class DataBoundViewHolder<T : ViewDataBinding>(val binding: T) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun <T : ViewDataBinding> create(parent: ViewGroup, layoutId: Int): DataBoundViewHolder<T> {
                val binding =
                    DataBindingUtil.inflate<T>(LayoutInflater.from(parent.context), layoutId, parent, false)
                return DataBoundViewHolder(binding)
            }
        }
    }

    companion object {
        /**
         * A fresh object matched only by identity, so no outside payload can equal it.
         */
        private val DB_PAYLOAD = Any()
    }
}
