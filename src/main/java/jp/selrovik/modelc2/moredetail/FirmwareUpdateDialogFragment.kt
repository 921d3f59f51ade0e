/*
 * Shows the firmware update dialog bound to a view model that survives rotation, closes on cancel
 * or on the view model's close event, and maps each update status to a greeting string.
 */
package jp.selrovik.modelc2.moredetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.adapter.EventObserver
import jp.selrovik.modelc2.binding.FirmwareUpdateBinding
import jp.selrovik.modelc2.moredetail.FirmwareUpdateViewModel.FirmwareUpdateStatus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Uploads the chair's logs first, which leads to the update check; the binding's buttons execute
 * the update or cancel, and its state swaps content and progress; the greeting shows the status.
 */
class FirmwareUpdateDialogFragment : DialogFragment() {
    /**
     * Resolved through Koin's viewModel definition and scoped to this fragment, so the view
     * recreated after rotation gets the same instance and state.
     */
    private val viewModel: FirmwareUpdateViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FirmwareUpdateBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.fwUpdateNegativeButton.setOnClickListener { dismiss() }
        viewModel.closeEvent.observe(viewLifecycleOwner, EventObserver { dismiss() })
        // Any status not listed in the when falls back to the default greeting.
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            binding.fwUpdateGreetingText.setText(when (state.status) {
                FirmwareUpdateStatus.AVAILABLE -> R.string.fwUpdateAvailable
                FirmwareUpdateStatus.UPDATED -> R.string.fwUpdateUpdated
                FirmwareUpdateStatus.UNAVAILABLE -> R.string.fwUpdateUnavailable
                FirmwareUpdateStatus.SUCCEEDED -> R.string.fwUpdateSucceeded
                FirmwareUpdateStatus.FAILED -> R.string.fwUpdateFailed
                else -> R.string.fwUpdateGreeting
            })
        }
        // Runs only on first creation; after a configuration change the retained view model
        // already holds the upload's progress, so it is not started again.
        if (savedInstanceState == null) viewModel.uploadLogs()
        return binding.root
    }
}
