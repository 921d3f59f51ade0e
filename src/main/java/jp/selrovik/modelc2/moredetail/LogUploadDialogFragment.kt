package jp.selrovik.modelc2.moredetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.binding.LogUploadBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The binding's positive button starts the upload and its state swaps content and progress; the
 * negative button closes the dialog. The message shows the upload's result.
 */
class LogUploadDialogFragment : DialogFragment() {
    private val viewModel: LogUploadViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LogUploadBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.logUploadNegativeButton.setOnClickListener { dismiss() }
        // Nothing changes until a result exists; any result other than Success shows the failure
        // text.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            state.result?.let { binding.logUploadMessage.setText(if (it is Success) R.string.logUploadSucceeded else R.string.logUploadFailed) }
        }
        return binding.root
    }
}
