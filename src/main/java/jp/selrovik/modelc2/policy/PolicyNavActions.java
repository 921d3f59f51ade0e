/*
 * Offers argument-free directions from permissionFragment to the privacy policy and user agreement
 * screens, each a fresh ActionOnlyNavDirections holding only the action id.
 */
package jp.selrovik.modelc2.policy;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import jp.selrovik.modelc2.R;

public class PolicyNavActions {
    public static NavDirections toPrivacyPolicy() {
        return new ActionOnlyNavDirections(R.id.action_permissionFragment_to_privacyPolicyFragment);
    }

    public static NavDirections toUserAgreement() {
        return new ActionOnlyNavDirections(R.id.action_permissionFragment_to_userAgreementFragment);
    }
}
