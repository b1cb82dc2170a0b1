/*
 * A RecyclerView adapter for data-binding rows, where subclasses pick a view type per position, a
 * layout per view type, and fill each binding in bindItem. Each binding it creates gets a rebind
 * callback. While the adapter is attached and RecyclerView is not computing layout, that callback
 * cancels the binding's own rebind and posts notifyItemChanged with a private marker payload
 * instead. The payload-aware onBindViewHolder then skips bindItem for marker-only payloads and
 * just executes pending bindings, so binding updates happen inside RecyclerView's bind pass.
 */
package com.alratia.robot.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.OnRebindCallback
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * 支持多类型视图的 DataBinding RecyclerView 适配器基类。
 *
 * 该适配器延续 [BaseDataBoundAdapter] 的设计，但通过 [getViewTypeForPosition]
 * 与 [getItemLayoutId] 允许子类动态决定同一列表中的不同布局。
 */
abstract class MultiTypeDataBoundAdapter<K>(
    val data: MutableList<K>
) : RecyclerView.Adapter<MultiTypeDataBoundAdapter.DataBoundViewHolder>() {

    companion object {
        /**
         * Compared by identity with !==, so no other payload object can be mistaken for this
         * marker.
         */
        private val DB_PAYLOAD = Any()
    }

    class DataBoundViewHolder(val binding: ViewDataBinding) :
        RecyclerView.ViewHolder(binding.root)

    private var mRecyclerView: RecyclerView? = null

    var onItemClickListener: ((item: K, position: Int) -> Unit)? = null

    abstract fun getItemLayoutId(viewType: Int): Int

    protected abstract fun getViewTypeForPosition(position: Int): Int

    protected abstract fun bindItem(holder: DataBoundViewHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataBoundViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            getItemLayoutId(viewType),
            parent,
            false
        )
        val holder = DataBoundViewHolder(binding)
        // Registering here ties every holder's binding to the rebind path defined below.
        binding.addOnRebindCallback(mOnRebindCallback)
        return holder
    }

    override fun onBindViewHolder(
        holder: DataBoundViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        // A full bind runs for an empty payload list or for any payload that is not the marker. A
        // list holding only markers skips bindItem and the click setup.
        if (payloads.isEmpty() || hasNonDataBindingInvalidate(payloads)) {
            bindItem(holder, position)
            val item = data[position]
            // The listener is read at bind time, so a listener assigned later reaches only rows
            // bound after that.
            onItemClickListener?.let { listener ->
                holder.binding.root.setOnClickListener {
                    listener.invoke(item, position)
                }
            }
        }
        // Runs in every case so the row's views are current before RecyclerView lays them out.
        holder.binding.executePendingBindings()
    }

    private fun hasNonDataBindingInvalidate(payloads: MutableList<Any?>): Boolean {
        for (payload in payloads) {
            if (payload !== DB_PAYLOAD) {
                return true
            }
        }
        return false
    }

    /**
     * RecyclerView calls the payload overload above, so this one is reached only by a direct call.
     */
    override fun onBindViewHolder(holder: DataBoundViewHolder, position: Int) {
        throw IllegalArgumentException("请使用带 payloads 参数的 onBindViewHolder")
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = getViewTypeForPosition(position)

    /**
     * The stored RecyclerView lets the rebind callback check layout state and find the row. With
     * none attached, bindings rebind themselves.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = null
    }

    /**
     * 数据绑定需要重新绑定时，若 RecyclerView 未在计算布局，则取消本次绑定，
     * 改为通过 payload 通知 RecyclerView 刷新对应项；否则直接绑定。
     */
    private val mOnRebindCallback = object : OnRebindCallback<ViewDataBinding>() {
        // Returning true lets the binding proceed and false cancels it. During layout computation
        // RecyclerView rejects notify calls, so the binding proceeds directly.
        override fun onPreBind(binding: ViewDataBinding): Boolean {
            val recyclerView = mRecyclerView
            if (recyclerView == null || recyclerView.isComputingLayout) {
                return true
            }
            val holderPosition = recyclerView.getChildAdapterPosition(binding.root)
            // NO_POSITION means the view is not a current item child, so there is no row to
            // notify.
            if (holderPosition == RecyclerView.NO_POSITION) {
                return true
            }
            notifyItemChanged(holderPosition, DB_PAYLOAD)
            return false
        }
    }

    /**
     * Mutates the list passed to the constructor, so any other holder of that list sees the new
     * contents too.
     */
    fun setNewData(dataList: List<K>) {
        data.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Because T is reified this is a checked cast, and a wrong binding type throws
     * ClassCastException here.
     */
    protected inline fun<reified T : ViewDataBinding> getBindingAt(holder: DataBoundViewHolder): T {
        return holder.binding as T
    }
}
