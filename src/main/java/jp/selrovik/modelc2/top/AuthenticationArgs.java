/*
 * Reads the arguments an authentication destination receives from a navigation Bundle: a boolean
 * under "needsPassword" and a non-null AuthenticationMode under "authenticationMode". Instances
 * come only from fromBundle. It checks both keys in that order and throws IllegalArgumentException
 * on the first one that is missing, or on a null mode, so the getters can cast without null
 * checks. The keys and value forms match what TopNavActions.AuthenticationDialogAction puts into
 * its Bundle.
 */
package jp.selrovik.modelc2.top;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class AuthenticationArgs implements NavArgs {

    /**
     * Raw map from argument name to value; needsPassword is held here as a boxed Boolean.
     */
    private final HashMap values = new HashMap();

    private AuthenticationArgs() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static AuthenticationArgs fromBundle(@NonNull Bundle bundle) {
        AuthenticationArgs __result = new AuthenticationArgs();
        bundle.setClassLoader(AuthenticationArgs.class.getClassLoader());
        if (bundle.containsKey("needsPassword")) {
            boolean needsPassword;
            needsPassword = bundle.getBoolean("needsPassword");
            __result.values.put("needsPassword", needsPassword);
        } else {
            throw new IllegalArgumentException("Required argument \"needsPassword\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("authenticationMode")) {
            AuthenticationMode authenticationMode;
            // The mode must be Parcelable or Serializable to live in a Bundle. AuthenticationMode
            // is an enum and therefore Serializable, so the value is read back with the untyped
            // get and a cast.
            if (Parcelable.class.isAssignableFrom(AuthenticationMode.class) ||
                    Serializable.class.isAssignableFrom(AuthenticationMode.class)) {
                authenticationMode = (AuthenticationMode) bundle.get("authenticationMode");
            } else {
                throw new UnsupportedOperationException(AuthenticationMode.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // A key that is present but holds null is treated as an error here, with a message
            // distinct from the missing-key case below.
            if (authenticationMode == null) {
                throw new IllegalArgumentException("Argument \"authenticationMode\" is marked as non-null but was passed a null value.");
            }
            __result.values.put("authenticationMode", authenticationMode);
        } else {
            throw new IllegalArgumentException("Required argument \"authenticationMode\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AuthenticationMode getAuthenticationMode() {
        return (AuthenticationMode) values.get("authenticationMode");
    }

    @SuppressWarnings("unchecked")
    public boolean getNeedsPassword() {
        // Unboxes the stored Boolean; fromBundle always puts this key, so the value is never null.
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
        AuthenticationArgs that = (AuthenticationArgs) object;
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
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: needsPassword true and a mode hash m give 31 * (31 * 1 + 1) + m = 992 + m,
        // while false gives 961 + m.
        result = 31 * result + (getNeedsPassword() ? 1 : 0);
        result = 31 * result + (getAuthenticationMode() != null ? getAuthenticationMode().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AuthenticationDialogFragmentArgs{" +
                "needsPassword=" + getNeedsPassword() +
                ", authenticationMode=" + getAuthenticationMode() +
                "}";
    }
}
