/*
 * Asks the user to confirm releasing the pairing. Cancel only dismisses the dialog. The positive
 * button posts true under "RELEASE", which MoreDetailFragment's getResultOnce listener receives to
 * call releaseDevice.
 */
package jp.selrovik.modelc2.moredetail

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.selrovik.modelc2.R
import jp.selrovik.modelc2.adapter.setResult

class ReleaseDialogFragment: DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("")
        builder.setMessage(R.string.moreReleasePairingConfirm)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.moreReleasePairing) { _, _ ->
            setResult("RELEASE", true)
        }
        return builder.create()
    }

    companion object
}
