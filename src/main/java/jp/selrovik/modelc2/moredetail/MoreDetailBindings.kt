/*
 * Binding adapter that hands a list to the RecyclerView's MoreDetailListAdapter; a null list
 * leaves the rows unchanged.
 */
package jp.selrovik.modelc2.moredetail

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

@BindingAdapter("moreDetailItems")
fun bindItems(listView: RecyclerView, list: List<MoreDetailListAdapter.Content>?) {
    list ?: return
    (listView.adapter as MoreDetailListAdapter).submitList(list)
}
