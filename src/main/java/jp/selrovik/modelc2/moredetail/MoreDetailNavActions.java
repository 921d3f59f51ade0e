/*
 * Collects six argument-free navigation directions that leave moreDetailFragment. Each static
 * method wraps one action id in a new ActionOnlyNavDirections, whose target is the dialog or
 * screen named in that id.
 */
package jp.selrovik.modelc2.moredetail;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import jp.selrovik.modelc2.R;

public class MoreDetailNavActions {
    public static NavDirections toFirmwareUpdateDialog() {
        return new ActionOnlyNavDirections(R.id.action_moreDetailFragment_to_firmwareUpdateDialogFragment);
    }

    public static NavDirections toLogUploadDialog() {
        return new ActionOnlyNavDirections(R.id.action_moreDetailFragment_to_logUploadDialogFragment);
    }

    public static NavDirections toMoreDetailWarningDialog() {
        return new ActionOnlyNavDirections(R.id.action_moreDetailFragment_to_moreDetailWarningDialogFragment);
    }

    /**
     * Uses a different action id from PolicyNavActions.toPrivacyPolicy, because this graph action
     * starts at moreDetailFragment rather than permissionFragment.
     */
    public static NavDirections toPrivacyPolicy() {
        return new ActionOnlyNavDirections(R.id.action_moreDetailFragment_to_privacyPolicyFragment);
    }

    public static NavDirections toReleaseDialog() {
        return new ActionOnlyNavDirections(R.id.action_moreDetailFragment_to_releaseDialogFragment);
    }

    public static NavDirections toUserAgreement() {
        return new ActionOnlyNavDirections(R.id.action_moreDetailFragment_to_userAgreementFragment);
    }
}
