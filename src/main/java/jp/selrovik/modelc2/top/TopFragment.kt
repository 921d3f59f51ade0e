package jp.selrovik.modelc2.top

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.adapter.getResultOnce
import jp.selrovik.modelc2.binding.TopBinding
import jp.selrovik.modelc2.top.AuthenticationDialogFragment.Credentials
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Start screen: pairs with a chair (with or without password), starts a trial, or goes straight
 * home when a paired device is already stored.
 */
class TopFragment : Fragment() {

    private val viewModel: AuthenticationViewModel by viewModel()

    private lateinit var binding: TopBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Tying the binding to the view's lifecycle means LiveData bindings stop with the view,
        // not the longer-lived fragment.
        binding = DataBindingUtil.inflate(inflater, R.layout.top_fragment, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // The binding wires the tertiary button to startTrial itself.
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.primaryButton.setOnClickListener {
            // Normal pairing asks for serial number and password; the secondary button below
            // starts maintenance with a different flag.
            findNavController().navigate(TopNavActions.toAuthenticationDialog(true, AuthenticationMode.NORMAL))
        }
        binding.secondaryButton.setOnClickListener {
            findNavController().navigate(TopNavActions.toAuthenticationDialog(false, AuthenticationMode.MAINTENANCE))
        }

        // A Normal result carries a password; a Maintenance result carries only the serial number.
        getResultOnce<Credentials>(viewLifecycleOwner, AuthenticationDialogFragment.TYPE) {
            when (it) {
                is Credentials.Normal -> viewModel.authenticate(it.serialNumber, it.password)
                is Credentials.Maintenance -> viewModel.maintenanceAuth(it.serialNumber)
            }
        }

        // A stored device goes straight on; otherwise the buttons may start a pairing.
        viewModel.authenticationState.observe(viewLifecycleOwner) {
            // Any state other than AUTHENTICATED enables the buttons, so a pairing can start only
            // after the stored state is known.
            if (it == AuthenticationViewModel.AuthState.AUTHENTICATED) goHome()
            else viewModel.setEnableButton(true)
        }

        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            state.success?.getContentIfNotHandled()?.let { goHome() }
            state.error?.getContentIfNotHandled()?.let {
                // An exception's message may be null, so toString is the fallback; the AuthState
                // objects always carry a message.
                Snackbar.make(binding.root, it.message ?: it.toString(), Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Only from the top screen itself, so a late result cannot navigate twice.
     */
    private fun goHome() {
        val navController = findNavController()
        // An action that is not defined from the current destination throws, so a result that
        // arrives after leaving this screen is ignored.
        if (navController.currentDestination?.id == R.id.topFragment) {
            navController.navigate(TopNavActions.toHome2Fragment())
        }
    }
}
