/*
 * Wraps the action id leading to moreDetailFragment in an ActionOnlyNavDirections, which carries
 * no arguments.
 */
package jp.selrovik.modelc2.home;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import jp.selrovik.modelc2.R;

public class HomeNavActions {
    public static NavDirections toMoreDetailFragment() {
        return new ActionOnlyNavDirections(R.id.action_home2Fragment_to_moreDetailFragment);
    }
}
