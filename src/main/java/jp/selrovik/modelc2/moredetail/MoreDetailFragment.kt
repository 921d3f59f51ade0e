/*
 * Shows the "more detail" screen as a RecyclerView driven by MoreDetailViewModel and turns the
 * view model's events into navigation. In onActivityCreated the fragment wires the list adapter,
 * registers the "RELEASE" result listener, hands the view model localized item and section labels,
 * then observes events. Each event observer opens a dialog or page. The release flow goes from
 * releaseEvent to ReleaseDialogFragment, back through the "RELEASE" result to
 * viewModel.releaseDevice(), and finally to releaseResult, which returns to the top screen or
 * shows a snackbar.
 */
package jp.selrovik.modelc2.moredetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.adapter.EventObserver
import jp.selrovik.modelc2.adapter.getResultOnce
import jp.selrovik.modelc2.binding.MoreDetailBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class MoreDetailFragment : Fragment() {
    /**
     * Koin supplies the view model lazily on first access, scoped to this fragment.
     */
    private val viewModel: MoreDetailViewModel by viewModel()
    /**
     * Assigned in onCreateView, so any access before that throws because the property is lateinit.
     */
    private lateinit var binding: MoreDetailBinding
    private lateinit var listAdapter: MoreDetailListAdapter

    /**
     * Builds label maps keyed by the item and section enums and gives them to setupContents. It
     * runs after the adapter is attached, so the list is populated through the view model rather
     * than directly.
     */
    private fun populateDetails() {
        val details = mutableMapOf(
            MoreDetailItem.DISTANCE_UNIT to getString(R.string.moreDistanceSwitchName),
            MoreDetailItem.HMI_SERIAL_NUMBER to getString(R.string.moreIndicatorSerialName),
            MoreDetailItem.MC_SERIAL_NUMBER to getString(R.string.moreMcSerialName),
            MoreDetailItem.BATTERY_REMAINING to getString(R.string.moreBatteryChargedPercentageName),
            MoreDetailItem.BATTERY_HEALTH to getString(R.string.moreBatteryHealthName),
            MoreDetailItem.BATTERY_SERIAL_NUMBER to getString(R.string.moreBatterySerialName),
            MoreDetailItem.FW_UPDATE to getString(R.string.fwUpdateMoreDetailTitle),
            MoreDetailItem.LOG_UPLOAD to getString(R.string.moreLogUploadLabel),
            MoreDetailItem.RELEASE to getString(R.string.moreReleasePairing),
            MoreDetailItem.VERSION to getString(R.string.moreAppVersion)
        )
        val sections = mutableMapOf(
            MoreDetailSection.BATTERY_SECTION to getString(R.string.moreSectionBattery),
            MoreDetailSection.FW_UPDATE_SECTION to getString(R.string.fwUpdateMoreDetailLabel),
            MoreDetailSection.LOG_UPLOAD_SECTION to getString(R.string.moreLogUploadLabel),
            MoreDetailSection.OTHERS_SECTION to getString(R.string.moreSectionOthers)
        )
        // Only the language code is compared, so a locale such as zh-TW or zh-CN adds the two
        // extra entries, while en-US does not.
        val locale = Locale.getDefault()
        // Privacy policy and user agreement entries are only listed for Chinese
        if (locale.language == "zh") {
            details[MoreDetailItem.PRIVACY_POLICY] = getString(R.string.morePrivacyPolicy)
            details[MoreDetailItem.USER_AGREEMENT] = getString(R.string.userAgreementTitle)
        }
        viewModel.setupContents(details, sections)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MoreDetailBinding.inflate(inflater, container, false)
        // Lets the layout's binding expressions read the view model; onActivityCreated also reads
        // it back from here to build the adapter.
        binding.viewModel = viewModel;
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view lifecycle owner lets LiveData-backed binding expressions update only while the
        // view exists.
        binding.viewModel?.also { viewModel ->
            binding.lifecycleOwner = viewLifecycleOwner
            listAdapter = MoreDetailListAdapter(viewModel)
            binding.recyclerView.adapter = listAdapter
        }
        observeReleaseResult()
        populateDetails()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Every observer is tied to viewLifecycleOwner, so it is removed when the view is
        // destroyed and re-added on the next onActivityCreated.
        viewModel.fwUpdateEvent.observe(viewLifecycleOwner, EventObserver(onEventUnhandledContent = {
            navigateToFirmwareUpdateDialog()
        }))
        viewModel.batteryHealthWarningEvent.observe(viewLifecycleOwner, EventObserver(onEventUnhandledContent = {
            navigateToBatteryWarningDialog()
        }))
        viewModel.logUploadEvent.observe(viewLifecycleOwner, EventObserver(onEventUnhandledContent = {
            navigateToLogUploadDialog()
        }))
        viewModel.releaseEvent.observe(viewLifecycleOwner, EventObserver(onEventUnhandledContent = {
            navigateToReleaseDialog()
        }))
        viewModel.privacyPolicyEvent.observe(viewLifecycleOwner, EventObserver(onEventUnhandledContent = {
            navigateToPrivacyPolicy()
        }))
        viewModel.userAgreementEvent.observe(viewLifecycleOwner, EventObserver(onEventUnhandledContent = {
            navigateToUserAgreement()
        }))
        // True navigates to the top destination; false keeps the user here and shows a short
        // snackbar on the root view.
        viewModel.releaseResult.observe(viewLifecycleOwner, EventObserver(onEventUnhandledContent = { success ->
            if (success) {
                navigateToTop()
            } else {
                Snackbar.make(binding.root, R.string.moreReleasePairingErrorTitle, Snackbar.LENGTH_SHORT).show()
            }
        }))
    }

    private fun observeReleaseResult() {
        // The key must match the one ReleaseDialogFragment passes to setResult. The Boolean value
        // is not read, so any result under this key starts releaseDevice, and the outcome returns
        // through releaseResult.
        getResultOnce<Boolean>(viewLifecycleOwner, "RELEASE") {
            viewModel.releaseDevice()
        }
    }

    private fun navigateToPrivacyPolicy() {
        findNavController().navigate(MoreDetailNavActions.toPrivacyPolicy())
    }

    private fun navigateToUserAgreement() {
        findNavController().navigate(MoreDetailNavActions.toUserAgreement())
    }

    private fun navigateToFirmwareUpdateDialog() {
        findNavController().navigate(MoreDetailNavActions.toFirmwareUpdateDialog())
    }

    private fun navigateToLogUploadDialog() {
        findNavController().navigate(MoreDetailNavActions.toLogUploadDialog())
    }

    private fun navigateToBatteryWarningDialog() {
        findNavController().navigate(MoreDetailNavActions.toMoreDetailWarningDialog())
    }

    private fun navigateToReleaseDialog() {
        findNavController().navigate(MoreDetailNavActions.toReleaseDialog())
    }

    private fun navigateToTop() {
        // Navigates by destination id, whereas the other navigate helpers use
        // MoreDetailNavActions.
        findNavController().navigate(R.id.topFragment)
    }

    companion object
}
