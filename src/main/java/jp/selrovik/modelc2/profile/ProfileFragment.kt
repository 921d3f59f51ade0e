/*
 * Lists profile modes and reacts to connection state and profile events. ProfileViewModel is
 * scoped to this fragment, while MainViewModel is shared with the activity; both are bound into
 * the layout in onCreateView. In onActivityCreated the list adapter is built around the profile
 * view model, then observers are attached to viewLifecycleOwner so they stop when the view is
 * destroyed. Selecting a profile opens a detail dialog, and a maintenance event shows a short
 * snackbar.
 */
package jp.selrovik.modelc2.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.adapter.EventObserver
import jp.selrovik.modelc2.binding.ProfileFragmentBinding
import jp.selrovik.modelc2.device.ProfileMode
import jp.selrovik.modelc2.domain.ConnectionObserveUseCase.ConnectionState
import jp.selrovik.modelc2.main.MainViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileFragment : Fragment() {

    private val profileViewModel by viewModel<ProfileViewModel>()
    private val mainViewModel by sharedViewModel<MainViewModel>()

    private lateinit var listAdapter: ProfileListAdapter

    private lateinit var binding: ProfileFragmentBinding

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = ProfileFragmentBinding.inflate(inflater, container, false)
        binding.profile = profileViewModel
        binding.setMainViewModel(mainViewModel)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The block runs only when the profile view model is bound, which onCreateView always
        // does. bindItems casts the list's adapter to ProfileListAdapter, so the adapter must be
        // in place whenever the items binding runs.
        binding.profile?.let {
            binding.lifecycleOwner = viewLifecycleOwner
            listAdapter = ProfileListAdapter(it)
            binding.list.adapter = listAdapter
        }

        observeConnectionState()
        observeProfileEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeConnectionState() {
        // DISCONNECTED hides the floating button, CONNECTED and CONNECTING show it, and any other
        // state leaves it unchanged; e.g. CONNECTING then DISCONNECTED ends with the button
        // hidden.
        mainViewModel.stateLiveData.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                ConnectionState.DISCONNECTED -> binding.fab.hide()
                ConnectionState.CONNECTED,
                ConnectionState.CONNECTING -> binding.fab.show()
                else -> {}
            }
        })
    }

    private fun observeProfileEvents() {
        // profileSelected delivers the chosen ProfileMode, which becomes the arguments of the
        // detail dialog.
        profileViewModel.profileSelected.observe(viewLifecycleOwner, EventObserver { mode ->
            navigateToProfileDetail(mode)
        })

        profileViewModel.maintenanceEvent.observe(viewLifecycleOwner, EventObserver {
            showMaintenanceSnackbar()
        })
    }

    private fun showMaintenanceSnackbar() {
        // Anchored to the fragment's root view, so the snackbar appears within this screen.
        Snackbar.make(binding.root, getString(R.string.maintenanceUnavailableDescription),
                Snackbar.LENGTH_SHORT)
                .show()
    }

    private fun navigateToProfileDetail(mode: ProfileMode) {
        // The mode's name becomes the dialog title and moreInfo its message.
        findNavController().navigate(
            ProfileNavActions.toProfileDetailDialog(
                    mode.name, mode.moreInfo
            )
        )
    }

    companion object
}
