/*
 * Shows a login dialog whose layout is inflated through data binding. When OK is pressed, it turns
 * the entered serial number and password into a Credentials value, chosen by the navigation
 * argument's authentication mode, and passes it to setResult under the TYPE key. The needsPassword
 * argument only sets the password field's visibility, while the mode alone decides whether the
 * password is kept. Cancel closes the dialog without producing any credentials.
 */
package jp.selrovik.modelc2.top

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.adapter.setResult
import jp.selrovik.modelc2.binding.LoginBinding
import kotlinx.parcelize.Parcelize

class AuthenticationDialogFragment : DialogFragment() {
    /**
     * Read lazily from the fragment arguments, so it is first resolved inside onCreateDialog, when
     * the fragment is already attached.
     */
    private val navArgs by navArgs<AuthenticationArgs>()

    /**
     * 認証情報を表します。
     */
    sealed class Credentials(
        /**
         * シリアル番号。
         */
        open val serialNumber: String
    ) : Parcelable {
        /**
         * 通常の認証情報。
         */
        @Parcelize
        data class Normal(
            override val serialNumber: String,
            val password: String
        ) : Credentials(serialNumber)

        /**
         * メンテナンス用の情報。
         */
        @Parcelize
        data class Maintenance(override val serialNumber: String) :
            Credentials(serialNumber)
    }

    /**
     * @suppress
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        // Inflated without a parent because the AlertDialog attaches the root view itself through
        // setView.
        val binding =
            DataBindingUtil.inflate<LoginBinding>(
                LayoutInflater.from(requireContext()),
                R.layout.authentication_dialog_fragment,
                null,
                false
            )
        val view = binding.root

        val mode = navArgs.authenticationMode
        binding.setVisible(navArgs.needsPassword)

        builder.setView(view)

        builder.setPositiveButton(R.string.ok) { _, _ ->
            val serialNumber = binding.loginTextInputEditSerialNumber.text.toString()
            val password = binding.loginTextInputEditPassword.text.toString()

            val credential = when (mode) {
                AuthenticationMode.NORMAL -> {
                    Credentials.Normal(
                        serialNumber,
                        password
                    )
                }
                AuthenticationMode.MAINTENANCE -> {
                    Credentials.Maintenance(serialNumber)
                }
                else -> Credentials.Normal(serialNumber, password)
            }

            setResult(TYPE, credential)
        }

        builder.setNegativeButton(R.string.cancel, null)

        return builder.create()
    }

    /**
     * @suppress
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * [Credentials] のキー。
         */
        const val TYPE: String = "TYPE"
    }
}
