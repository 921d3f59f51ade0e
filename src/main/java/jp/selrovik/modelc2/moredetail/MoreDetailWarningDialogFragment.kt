/*
 * Shows the battery wear-level warning as a plain alert with a title and a message. Its close
 * button only dismisses it. It is opened when batteryHealthWarningEvent fires in
 * MoreDetailFragment.
 */
package jp.selrovik.modelc2.moredetail

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.selrovik.modelc2.R

class MoreDetailWarningDialogFragment: DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.moreBatteryWearLevelWarningTitle)
        builder.setMessage(R.string.moreBatteryWearLevelWarningMessage)
        builder.setNegativeButton(R.string.close, null)
        return builder.create()
    }
}
