/*
 * Declares the binding for the permission_fragment layout, which holds fourteen mapped views:
 * titles, descriptions and icons for device info, Bluetooth and location, a footer, and accept and
 * decline buttons. Only the two buttons and the footer description are kept as public fields; the
 * constructor accepts the rest and drops them. A MainViewModel slot is stored for callers to read
 * back through getViewModel.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.main.MainViewModel;

public abstract class PermissionFragmentBinding extends ViewDataBinding {
  /**
   * Set by setViewModel in the subclass and returned by getViewModel; none of these views is bound
   * from it.
   */
  protected MainViewModel mViewModel;

  @NonNull
  public final MaterialButton acceptButton;

  @NonNull
  public final MaterialButton declineButton;

  @NonNull
  public final TextView footerDescription;

  protected PermissionFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton acceptButton, ImageView blueIcon, TextView bluetoothDescription,
      TextView bluetoothTitle, MaterialButton declineButton, TextView description,
      TextView deviceInfoDescription, ImageView deviceInfoIcon, TextView deviceInfoTitle,
      TextView footerDescription, TextView locationDescription, ImageView locationIcon,
      TextView locationTitle, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptButton = acceptButton;
    this.declineButton = declineButton;
    this.footerDescription = footerDescription;
  }

  public abstract void setViewModel(@Nullable MainViewModel viewModel);

  @Nullable
  public MainViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PermissionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component and defers to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PermissionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates permission_fragment and casts the result to this binding type.
    return (PermissionFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.permission_fragment, root, attachToRoot, component);
  }
}
