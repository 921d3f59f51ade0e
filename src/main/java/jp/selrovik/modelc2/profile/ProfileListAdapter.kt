/*
 * Adapts a list of ProfileMode items to RecyclerView rows built from a data-bound item layout.
 * Every row gets the same ProfileViewModel plus its own item, so the row layout can reach the
 * shared view model. New lists go through submitList, and the diff callback decides which rows are
 * moved, kept or rebound.
 */
package jp.selrovik.modelc2.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.selrovik.modelc2.binding.ProfileListItemBinding
import jp.selrovik.modelc2.device.ProfileMode

class ProfileListAdapter(private val viewModel: ProfileViewModel) :
        ListAdapter<ProfileMode, ProfileListAdapter.ProfileViewHolder>(ProfileDiffCallback) {

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        holder.bind(viewModel, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        return ProfileViewHolder.create(parent)
    }

    class ProfileViewHolder(private val binding: ProfileListItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(profileViewModel: ProfileViewModel, mode: ProfileMode) {
            binding.setViewModel(profileViewModel)
            binding.setItem(mode)
            // Applies the bindings immediately, so the row shows its new item before it is
            // measured and drawn, not a frame later.
            binding.executePendingBindings()
        }

        companion object {

            fun create(parent: ViewGroup): ProfileViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView adds the row view itself.
                val binding = ProfileListItemBinding.inflate(layoutInflater, parent, false)
                return ProfileViewHolder(binding)
            }
        }
    }

    private object ProfileDiffCallback : DiffUtil.ItemCallback<ProfileMode>() {
        override fun areContentsTheSame(oldItem: ProfileMode, newItem: ProfileMode): Boolean {
            // Contents are compared with equals, so a changed mode with the same name is rebound
            // in place.
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: ProfileMode, newItem: ProfileMode): Boolean {
            // The name is the identity: a new list whose mode "A" has a different moreInfo keeps
            // row "A" and rebinds it instead of removing and inserting it.
            return oldItem.name == newItem.name
        }
    }
}
