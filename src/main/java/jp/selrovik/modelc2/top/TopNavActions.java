/*
 * Provides two navigation directions that leave the top fragment: one to the authentication dialog
 * with a password flag and a mode, and one without arguments to home2Fragment. The authentication
 * action can only be built through toAuthenticationDialog and keeps its arguments in a map. When
 * the navigation library calls getArguments, it turns them into a Bundle under "needsPassword" and
 * "authenticationMode". AuthenticationArgs.fromBundle reads those same keys on the receiving side
 * and rejects a missing key or a null mode.
 */
package jp.selrovik.modelc2.top;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import jp.selrovik.modelc2.R;

public class TopNavActions {
    public static AuthenticationDialogAction toAuthenticationDialog(boolean needsPassword,
            @NonNull AuthenticationMode authenticationMode) {
        return new AuthenticationDialogAction(needsPassword, authenticationMode);
    }

    public static NavDirections toHome2Fragment() {
        return new ActionOnlyNavDirections(R.id.actionTopFragmentToHome2Fragment);
    }

    public static class AuthenticationDialogAction implements NavDirections {
        /**
         * Raw map from argument name to value, filled once by the constructor and only read
         * afterwards.
         */
        private final HashMap values = new HashMap();

        private AuthenticationDialogAction(boolean needsPassword,
                @NonNull AuthenticationMode authenticationMode) {
            values.put("needsPassword", needsPassword);
            // Rejecting null here keeps getArguments from writing a null mode, which
            // AuthenticationArgs.fromBundle would refuse.
            if (authenticationMode == null) {
                throw new IllegalArgumentException("Argument \"authenticationMode\" is marked as non-null but was passed a null value.");
            }
            values.put("authenticationMode", authenticationMode);
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // A new Bundle is built on every call. Each key is written only if it is present in
            // the map, and the constructor puts both.
            Bundle __result = new Bundle();
            if (values.containsKey("needsPassword")) {
                boolean needsPassword = (boolean) values.get("needsPassword");
                __result.putBoolean("needsPassword", needsPassword);
            }
            if (values.containsKey("authenticationMode")) {
                AuthenticationMode authenticationMode = (AuthenticationMode) values.get("authenticationMode");
                // A Parcelable type, or a null value, is stored with putParcelable; otherwise a
                // Serializable type uses putSerializable. Every enum is Serializable, so the final
                // throw applies only to a type that is neither.
                if (Parcelable.class.isAssignableFrom(AuthenticationMode.class) || authenticationMode == null) {
                    __result.putParcelable("authenticationMode", (Parcelable) Parcelable.class.cast(authenticationMode));
                } else if (Serializable.class.isAssignableFrom(AuthenticationMode.class)) {
                    // AuthenticationArgs.fromBundle reads this entry back with Bundle.get and a
                    // cast, which works for a Serializable value.
                    __result.putSerializable("authenticationMode", (Serializable) Serializable.class.cast(authenticationMode));
                } else {
                    throw new UnsupportedOperationException(AuthenticationMode.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.actionToAuthenticationDialog;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public AuthenticationMode getAuthenticationMode() {
            return (AuthenticationMode) values.get("authenticationMode");
        }

        @SuppressWarnings("unchecked")
        public boolean getNeedsPassword() {
            return (boolean) values.get("needsPassword");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            AuthenticationDialogAction that = (AuthenticationDialogAction) object;
            if (values.containsKey("needsPassword") != that.values.containsKey("needsPassword")) {
                return false;
            }
            if (getNeedsPassword() != that.getNeedsPassword()) {
                return false;
            }
            if (values.containsKey("authenticationMode") != that.values.containsKey("authenticationMode")) {
                return false;
            }
            if (getAuthenticationMode() != null ? !getAuthenticationMode().equals(that.getAuthenticationMode()) : that.getAuthenticationMode() != null) {
                return false;
            }
            // The action id joins the comparison, though this class always returns
            // R.id.actionToAuthenticationDialog.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getNeedsPassword() ? 1 : 0);
            result = 31 * result + (getAuthenticationMode() != null ? getAuthenticationMode().hashCode() : 0);
            // Example: needsPassword true, a mode hash m and an action id a give 31 * (992 + m) +
            // a.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionToAuthenticationDialog(actionId=" + getActionId() + "){" +
                    "needsPassword=" + getNeedsPassword() +
                    ", authenticationMode=" + getAuthenticationMode() +
                    "}";
        }
    }
}
