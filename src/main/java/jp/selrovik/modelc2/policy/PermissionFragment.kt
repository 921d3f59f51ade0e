/*
 * Shows the policy consent screen and binds it to the MainViewModel held by the activity.
 * Accepting records consent through that view model and pops back. Declining finishes the hosting
 * activity. Links tapped in the footer text open the privacy policy or user agreement screens. The
 * binding is created in onCreateView, and the click and link handlers are only wired afterwards in
 * onActivityCreated.
 */
package jp.selrovik.modelc2.policy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import jp.selrovik.modelc2.adapter.UrlLinkMovementMethod
import jp.selrovik.modelc2.binding.PermissionFragmentBinding
import jp.selrovik.modelc2.main.MainViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PermissionFragment : Fragment() {

    /**
     * sharedViewModel resolves the activity-scoped instance, so consent recorded here is visible
     * to other fragments that share MainViewModel.
     */
    private val mainViewModel by sharedViewModel<MainViewModel>()

    private lateinit var binding: PermissionFragmentBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = PermissionFragmentBinding.inflate(inflater, container, false)
        binding.viewModel = mainViewModel
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model was assigned in onCreateView, so the lifecycle owner is normally set,
        // letting LiveData expressions in the layout follow the view's lifecycle.
        val viewModel = binding.viewModel
        viewModel?.let {
            binding.lifecycleOwner = viewLifecycleOwner
        }

        binding.acceptButton.setOnClickListener {
            // Consent is recorded before navigating up, so the previous screen already sees the
            // accepted state.
            viewModel?.acceptPolicy()
            findNavController().navigateUp()
        }
        binding.declineButton.setOnClickListener {
            // Finishes the whole activity rather than popping, so declining never returns to the
            // app's content.
            requireActivity().finish()
        }

        // The handler gets each tapped link's target string; true marks the click as consumed, and
        // any other target returns false and is left unhandled here.
        binding.footerDescription.setLinkClickHandler {
            when (it) {
                PRIVACY_POLICY_URL -> {
                    navigateToPrivacyPolicy()
                    true
                }
                USER_AGREEMENT_URL -> {
                    navigateToUserAgreement()
                    true
                }
                else -> false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Routes link clicks in the text to the handler; it returns whether the link was consumed.
    private fun TextView.setLinkClickHandler(handler: (String) -> Boolean) {
        movementMethod = UrlLinkMovementMethod(handler)
    }

    private fun navigateToPrivacyPolicy() {
        findNavController().navigate(
                PolicyNavActions.toPrivacyPolicy()
        )
    }

    private fun navigateToUserAgreement() {
        findNavController().navigate(
                PolicyNavActions.toUserAgreement()
        )
    }

    companion object {
        /**
         * These must equal the link targets embedded in the footer text exactly, e.g. a link to
         * "privacy_policy" opens the privacy policy screen.
         */
        private const val PRIVACY_POLICY_URL = "privacy_policy"
        private const val USER_AGREEMENT_URL = "user_agreement"
    }
}
