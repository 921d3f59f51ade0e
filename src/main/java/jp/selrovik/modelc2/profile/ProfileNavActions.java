/*
 * Builds the direction from profile2Fragment to the profile detail dialog, carrying an int profile
 * name and a non-null detail string. The action's constructor is private, so toProfileDetailDialog
 * is the public way in. The action stores both values in a map. getArguments then copies them into
 * a fresh Bundle under "profileName" and "profileDetail", the keys ProfileDetailArgs.fromBundle
 * reads back. getActionId supplies the graph action, and equality and hashing include it along
 * with both arguments.
 */
package jp.selrovik.modelc2.profile;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import jp.selrovik.modelc2.R;

public class ProfileNavActions {
    public static ProfileToDetailAction toProfileDetailDialog(int profileName,
            @NonNull String profileDetail) {
        return new ProfileToDetailAction(profileName, profileDetail);
    }

    public static class ProfileToDetailAction implements NavDirections {
        private final HashMap values = new HashMap();

        private ProfileToDetailAction(int profileName, @NonNull String profileDetail) {
            values.put("profileName", profileName);
            // Rejecting null at construction keeps getArguments from writing a null string, which
            // ProfileDetailArgs.fromBundle would refuse on the receiving side.
            if (profileDetail == null) {
                throw new IllegalArgumentException("Argument \"profileDetail\" is marked as non-null but was passed a null value.");
            }
            values.put("profileDetail", profileDetail);
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // A new Bundle is built on every call, so a caller can change it without touching this
            // action's values.
            Bundle __result = new Bundle();
            if (values.containsKey("profileName")) {
                int profileName = (int) values.get("profileName");
                __result.putInt("profileName", profileName);
            }
            if (values.containsKey("profileDetail")) {
                String profileDetail = (String) values.get("profileDetail");
                __result.putString("profileDetail", profileDetail);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_profile2Fragment_to_profileDetailDialogFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getProfileDetail() {
            return (String) values.get("profileDetail");
        }

        @SuppressWarnings("unchecked")
        public int getProfileName() {
            // Unboxes the stored Integer; the constructor always puts this key, so the lookup
            // never returns null.
            return (int) values.get("profileName");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ProfileToDetailAction that = (ProfileToDetailAction) object;
            if (values.containsKey("profileName") != that.values.containsKey("profileName")) {
                return false;
            }
            if (getProfileName() != that.getProfileName()) {
                return false;
            }
            if (values.containsKey("profileDetail") != that.values.containsKey("profileDetail")) {
                return false;
            }
            if (getProfileDetail() != null ? !getProfileDetail().equals(that.getProfileDetail()) : that.getProfileDetail() != null) {
                return false;
            }
            // The action id is part of the identity too, though this class always returns the same
            // one.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + getProfileName();
            result = 31 * result + (getProfileDetail() != null ? getProfileDetail().hashCode() : 0);
            // Example: profileName 5, a detail hash h and an action id a give 31 * (1116 + h) + a.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionProfile2FragmentToProfileDetailDialogFragment(actionId=" + getActionId() + "){"
                    + "profileName=" + getProfileName()
                    + ", profileDetail=" + getProfileDetail()
                    + "}";
        }
    }
}
