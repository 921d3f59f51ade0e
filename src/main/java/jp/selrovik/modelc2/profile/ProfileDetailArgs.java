/*
 * Reads the two arguments a profile detail destination receives from a navigation Bundle: an int
 * under "profileName" and a non-null String under "profileDetail". The constructor is private, so
 * fromBundle is the only way to build an instance. It throws IllegalArgumentException if either
 * key is absent or the string is null, which means the getters always find both entries. The keys
 * match those that ProfileNavActions.ProfileToDetailAction writes into its Bundle.
 */
package jp.selrovik.modelc2.profile;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ProfileDetailArgs implements NavArgs {
  /**
   * Raw map keyed by argument name; profileName is stored here as a boxed Integer.
   */
  private final HashMap values = new HashMap();

  private ProfileDetailArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ProfileDetailArgs fromBundle(@NonNull Bundle bundle) {
    ProfileDetailArgs __result = new ProfileDetailArgs();
    // Sets the Bundle's class loader to this class's loader before any value is read, so stored
    // values can be unparceled with the app's classes.
    bundle.setClassLoader(ProfileDetailArgs.class.getClassLoader());
    if (bundle.containsKey("profileName")) {
      int profileName;
      profileName = bundle.getInt("profileName");
      __result.values.put("profileName", profileName);
    } else {
      throw new IllegalArgumentException("Required argument \"profileName\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("profileDetail")) {
      String profileDetail;
      profileDetail = bundle.getString("profileDetail");
      if (profileDetail == null) {
        throw new IllegalArgumentException("Argument \"profileDetail\" is marked as non-null but was passed a null value.");
      }
      __result.values.put("profileDetail", profileDetail);
    } else {
      throw new IllegalArgumentException("Required argument \"profileDetail\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getProfileDetail() {
    return (String) values.get("profileDetail");
  }

  @SuppressWarnings("unchecked")
  public int getProfileName() {
    // The cast unboxes the stored Integer; it would throw NullPointerException if the key were
    // absent, which fromBundle rules out.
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
    ProfileDetailArgs that = (ProfileDetailArgs) object;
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: profileName 5 and a detail whose hashCode is h give 31 * (31 * 1 + 5) + h = 1116 +
    // h.
    result = 31 * result + getProfileName();
    result = 31 * result + (getProfileDetail() != null ? getProfileDetail().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ProfileDetailDialogFragmentArgs{"
        + "profileName=" + getProfileName()
        + ", profileDetail=" + getProfileDetail()
        + "}";
  }
}
