/*
 * Shows a mixed list of Content rows (category headers, switches and label/body items) in a
 * RecyclerView. getItemViewType maps each subtype to a negative code. onCreateViewHolder turns
 * that code into the matching holder and inflated binding. onBindViewHolder casts the row back and
 * binds it with the shared view model as its listener. New lists arrive through submitList, and
 * DiffUtil tells rows apart by stableId. It compares their contents with data class equality.
 */
package jp.selrovik.modelc2.moredetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.selrovik.modelc2.binding.MoreDetailCategoryBinding
import jp.selrovik.modelc2.binding.MoreDetailItemBinding
import jp.selrovik.modelc2.binding.MoreDetailSwitchBinding

class MoreDetailListAdapter(private val moreDetailViewModel: MoreDetailViewModel) : ListAdapter<MoreDetailListAdapter.Content, RecyclerView.ViewHolder>(MoreDetailListAdapter.DiffCallback) {

    companion object

    private object DiffCallback : DiffUtil.ItemCallback<Content>() {
        /**
         * stableId is the label's hash, so rows with equal labels, even of different subtypes,
         * count as the same item, and different labels with colliding hashes would too.
         */
        override fun areItemsTheSame(oldItem: Content, newItem: Content): Boolean = oldItem.stableId == newItem.stableId
        /**
         * Data class equality covers every constructor property, including the var flags. A
         * changed isChecked or isWarning is therefore seen only when the new list holds a new
         * instance; mutating the old object in place makes both sides equal.
         */
        override fun areContentsTheSame(oldItem: Content, newItem: Content): Boolean = oldItem == newItem
    }

    sealed class Content {
        abstract val stableId: Int

        data class Category(val label: String) : Content() {
            /**
             * Declared in the body, so it is left out of equals and copy and is computed once from
             * label.
             */
            override val stableId: Int = label.hashCode()
        }

        data class SwitchItem(val label: String, var isChecked: Boolean) : Content() {
            override val stableId: Int = label.hashCode()
        }

        data class Item(val label: String, val body: String, var isWarning: Boolean = false) : Content() {
            override val stableId: Int = label.hashCode()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed class, so adding a subtype fails to compile until
        // it gets a code here, a branch in onCreateViewHolder and one in onBindViewHolder.
        return when (getItem(position)) {
            is Content.Category -> -1
            is Content.SwitchItem -> -2
            is Content.Item -> -3
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder was created from the view type of this same position, so each cast below
        // matches the row's subtype.
        when (holder) {
            is CategoryViewHolder -> {
                val category = getItem(position) as Content.Category
                holder.bind(moreDetailViewModel, category)
            }
            is SwitchViewHolder -> {
                val switchItem = getItem(position) as Content.SwitchItem
                holder.bind(moreDetailViewModel, switchItem)
            }
            is ItemViewHolder -> {
                val item = getItem(position) as Content.Item
                holder.bind(moreDetailViewModel, item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            when (viewType) {
                -1 -> CategoryViewHolder.create(parent)
                -2 -> SwitchViewHolder.create(parent)
                -3 -> ItemViewHolder.create(parent)
                else -> throw ClassCastException("Unknown viewType $viewType")
            }

    class CategoryViewHolder(private val binding: MoreDetailCategoryBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): CategoryViewHolder {
                val layout: LayoutInflater = LayoutInflater.from(parent.context)
                // attachToRoot is false because RecyclerView adds the holder's view itself.
                val binding = MoreDetailCategoryBinding.inflate(layout, parent, false)
                return CategoryViewHolder(binding)
            }
        }

        fun bind(moreDetailViewModel: MoreDetailViewModel, category: Content.Category) {
            binding.run {
                setListener(moreDetailViewModel)
                setItem(category)
                // Applies the new variables immediately, so a recycled holder doesn't show the
                // previous row's data until the next frame.
                executePendingBindings()
            }
        }
    }

    class ItemViewHolder(private val binding: MoreDetailItemBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): ItemViewHolder {
                val layout: LayoutInflater = LayoutInflater.from(parent.context)
                val binding = MoreDetailItemBinding.inflate(layout, parent, false)
                return ItemViewHolder(binding)
            }
        }

        fun bind(moreDetailViewModel: MoreDetailViewModel, item: Content.Item) {
            binding.run {
                setListener(moreDetailViewModel)
                setItem(item)
                executePendingBindings()
            }
        }
    }

    class SwitchViewHolder(private val binding: MoreDetailSwitchBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): SwitchViewHolder {
                val layout: LayoutInflater = LayoutInflater.from(parent.context)
                val binding = MoreDetailSwitchBinding.inflate(layout, parent, false)
                return SwitchViewHolder(binding)
            }
        }

        fun bind(moreDetailViewModel: MoreDetailViewModel, switch: Content.SwitchItem) {
            binding.run {
                setListener(moreDetailViewModel)
                // This layout names its variable switchItem, unlike the item variable of the other
                // two layouts.
                setSwitchItem(switch)
                executePendingBindings()
            }
        }
    }
}
