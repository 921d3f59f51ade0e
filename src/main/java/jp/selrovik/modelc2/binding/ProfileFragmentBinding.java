/*
 * Declares the binding for the profile_fragment layout. It exposes a progress bar, an extended
 * floating action button, a RecyclerView list and an overlay view as public fields, plus slots for
 * a ProfileViewModel and a MainViewModel that subclasses fill through the abstract setters. The
 * guideline passed to the constructor is not stored. Callers obtain an instance from inflate.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.main.MainViewModel;
import jp.selrovik.modelc2.profile.ProfileViewModel;

public abstract class ProfileFragmentBinding extends ViewDataBinding {
  /**
   * Readable through getProfile; it may be null until setProfile runs.
   */
  protected ProfileViewModel mProfile;

  /**
   * Has no getter here, so only subclasses see it.
   */
  protected MainViewModel mMainViewModel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final View overlay;

  protected ProfileFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline, ProgressBar progressBar, ExtendedFloatingActionButton fab,
      RecyclerView list, View overlay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.fab = fab;
    this.list = list;
    this.overlay = overlay;
  }

  public abstract void setProfile(@Nullable ProfileViewModel profile);

  public abstract void setMainViewModel(@Nullable MainViewModel mainViewModel);

  @Nullable
  public ProfileViewModel getProfile() {
    return mProfile;
  }

  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component and defers to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates profile_fragment and casts the result to this binding type.
    return (ProfileFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.profile_fragment, root, attachToRoot, component);
  }
}
