/*
 * Shows one profile's name as the title and its detail as the message in a plain alert dialog,
 * with both read from navigation arguments. Its single close button has no listener, so tapping it
 * only dismisses the dialog.
 */
package jp.selrovik.modelc2.profile

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import jp.selrovik.modelc2.R

class ProfileDetailDialogFragment : DialogFragment() {

    private val args by navArgs<ProfileDetailArgs>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
                .setTitle(args.profileName)
                .setMessage(args.profileDetail)
                .setNegativeButton(R.string.close, null)
                .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
