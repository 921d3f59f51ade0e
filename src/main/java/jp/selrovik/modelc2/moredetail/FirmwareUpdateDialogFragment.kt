package jp.selrovik.modelc2.moredetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import jp.selrovik.modelc2.adapter.EventObserver
import jp.selrovik.modelc2.binding.FirmwareUpdateBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Uploads the chair's logs first, which leads to the update check; the binding's buttons execute
 * the update or cancel, and its state swaps content and progress.
 */
class FirmwareUpdateDialogFragment : DialogFragment() {
    private val viewModel: FirmwareUpdateViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FirmwareUpdateBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.logUploadNegativeButton.setOnClickListener { dismiss() }
        viewModel.closeEvent.observe(viewLifecycleOwner, EventObserver { dismiss() })
        if (savedInstanceState == null) viewModel.uploadLogs()
        return binding.root
    }
}
