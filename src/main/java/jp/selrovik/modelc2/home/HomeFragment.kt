/*
 * Drives a home screen that shows battery level, odometer, travelable distance, a lock slider and
 * the last update time. Connection state from the activity-shared MainViewModel starts or stops
 * HomeViewModel polling and enables or disables the controls. Each HomeViewState update is copied
 * into the views by bindState. The slideLockDisabled flag carries maintenance status from
 * bindState into setControlsEnabled. binding is created in onCreateView, so it must run before
 * onActivityCreated and bindState touch it.
 */
package jp.selrovik.modelc2.home

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.binding.HomeBinding
import jp.selrovik.modelc2.domain.ConnectionObserveUseCase.ConnectionState
import jp.selrovik.modelc2.main.MainViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Date

class HomeFragment : Fragment() {

    private val homeViewModel: HomeViewModel by viewModel()
    /**
     * Scoped to the host activity, so every fragment using sharedViewModel sees the same
     * connection state.
     */
    private val mainViewModel: MainViewModel by sharedViewModel()

    private lateinit var binding: HomeBinding

    /**
     * Needed because a CONNECTED event calls setControlsEnabled(true), which would otherwise
     * re-enable the slider after bindState turned it off for maintenance.
     */
    private var slideLockDisabled = false

    /**
     * Joins the context's medium date format and its time format, separated by a space.
     */
    private val Date.dateTimeText: String get() =
        DateFormat.getMediumDateFormat(context).format(this) +
                " " +
                DateFormat.getTimeFormat(context).format(this)

    private fun setControlsEnabled(enabled: Boolean) {
        binding.homeBatteryLevel.isEnabled = enabled
        binding.slideLockView.isEnabled = enabled
        binding.distanceWidget.isEnabled = enabled

        // if chair is under maintenance, chair cannot unlock
        if (slideLockDisabled) binding.slideLockView.isEnabled = false
    }

    private fun navigateToMoreDetail() =
        findNavController().navigate(HomeNavActions.toMoreDetailFragment())

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The slider reports its new position: isLocked true calls lock(), false calls unlock().
        binding.slideLockView.setOnSlideLockListener { _, isLocked ->
            if (isLocked) homeViewModel.lock()
            else homeViewModel.unlock()
        }

        // Reconnection
        binding.homeReconnectButton.setOnClickListener {
            homeViewModel.connect()
        }

        // Only CONNECTED, DISCONNECTED and CONNECTING change the screen; any other state leaves it
        // as is.
        mainViewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                ConnectionState.CONNECTED -> {
                    // Polling starts only here, so after onStop it resumes only when CONNECTED is
                    // observed again.
                    homeViewModel.startPolling()
                    setControlsEnabled(true)
                    binding.homeReconnectButton.hide()
                }
                ConnectionState.DISCONNECTED -> {
                    homeViewModel.stopPolling()
                    setControlsEnabled(false)
                    binding.homeReconnectButton.show()
                }
                // The reconnect button is visible only in the DISCONNECTED branch.
                ConnectionState.CONNECTING -> {
                    setControlsEnabled(false)
                    binding.homeReconnectButton.hide()
                }
                else -> {}
            }
        }

        homeViewModel.state.observe(viewLifecycleOwner) { state ->
            bindState(state)
        }
    }

    // HomeViewStateをbindします
    private fun bindState(state: HomeViewState) {
        // The view takes a Float, so the level is converted here.
        binding.homeBatteryLevel.batteryLevel = state.batteryLevel.toFloat()
        binding.homeBatteryLevel.odometer = state.odo
        binding.slideLockView.setLocked(state.locked)
        binding.distanceWidget.distanceValueText = state.travelableDistance
        binding.lastUpdatedAt.text = state.lastUpdateAt.dateTimeText

        // Only the unit labels change; the odometer and distance values are shown as received.
        if (state.isMile) {
            binding.homeBatteryLevel.odometerUnitText = getString(R.string.homeMile)
            binding.distanceWidget.distanceUnitText = getString(R.string.homeMile)
        } else {
            binding.homeBatteryLevel.odometerUnitText = getString(R.string.homeOdoUnit)
            binding.distanceWidget.distanceUnitText = getString(R.string.homeOdoUnit)
        }

        // The slider is disabled at once and the flag is set, so later setControlsEnabled calls
        // keep it disabled.
        if (state.isMaintenance) {
            binding.slideLockView.isEnabled = false
            slideLockDisabled = true
        } else {
            slideLockDisabled = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = HomeBinding.inflate(inflater, container, false)
        // Lets data-bound expressions in the layout follow the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        return binding.root
    }

    /**
     * Returns true only for more_detail after navigating; false leaves other items to other
     * handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem)  = when (item.itemId) {
        R.id.more_detail -> {
            navigateToMoreDetail()
            true
        }
        else -> false
    }

    override fun onStop() {
        super.onStop()
        // Polling does not run while the screen is stopped.
        homeViewModel.stopPolling()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
