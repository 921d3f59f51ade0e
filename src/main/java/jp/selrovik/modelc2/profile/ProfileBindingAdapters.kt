/*
 * Data-binding adapters for profile layouts: one sets an image from a resource id, the other
 * pushes a mode list into a RecyclerView.
 */
package jp.selrovik.modelc2.profile

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.selrovik.modelc2.device.ProfileMode

@BindingAdapter("srcResource")
fun bindImageResource(view: ImageView, resource: Int) = view.setImageResource(resource)

@BindingAdapter("items")
fun bindItems(listView: RecyclerView, items: List<ProfileMode>?) {
    items ?: return
    // The cast fails unless the list's adapter is already a ProfileListAdapter; a null list is
    // ignored, keeping the current rows.
    val profileAdapter = listView.adapter as ProfileListAdapter
    profileAdapter.submitList(items)
}
