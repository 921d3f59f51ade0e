/*
 * Maps the permission screen's views into fixed slots and keeps a view model reference, without
 * pushing any data into the views. sViewsWithIds gives each view id a slot from 1 to 14,
 * mapBindings fills a 15-slot array with the root at 0, and the private constructor passes those
 * slots to the parent in its parameter order. The dirty mask only tracks whether a pass is
 * pending; executeBindings clears it and changes no view.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.main.MainViewModel;

public class PermissionFragmentBindingImpl extends PermissionFragmentBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers here must match the indices read in the constructor; for example,
    // policyAcceptButton is slot 3 and becomes acceptButton.
    sViewsWithIds.put(R.id.policyTitle, 1);
    sViewsWithIds.put(R.id.policyDescription, 2);
    sViewsWithIds.put(R.id.policyAcceptButton, 3);
    sViewsWithIds.put(R.id.policyDeclineButton, 4);
    sViewsWithIds.put(R.id.policyDeviceInfoIcon, 5);
    sViewsWithIds.put(R.id.policyDeviceInfoTitle, 6);
    sViewsWithIds.put(R.id.policyDeviceInfoDescription, 7);
    sViewsWithIds.put(R.id.policyBlueIcon, 8);
    sViewsWithIds.put(R.id.policyBluetoothTitle, 9);
    sViewsWithIds.put(R.id.policyBluetoothDescription, 10);
    sViewsWithIds.put(R.id.policyLocationIcon, 11);
    sViewsWithIds.put(R.id.policyLocationTitle, 12);
    sViewsWithIds.put(R.id.policyLocationDescription, 13);
    sViewsWithIds.put(R.id.policyFooterDescription, 14);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  // property
  private long dirtyFlags = -1;

  public PermissionFragmentBindingImpl(DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private PermissionFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the parent's parameter order, not slot order: 3 is the accept button, 8 the
    // Bluetooth icon, 10 and 9 the Bluetooth description and title, 4 the decline button, and so
    // on down to 1 for the title.
    super(bindingComponent, root, 0
      , (MaterialButton) bindings[3]
      , (ImageView) bindings[8]
      , (TextView) bindings[10]
      , (TextView) bindings[9]
      , (MaterialButton) bindings[4]
      , (TextView) bindings[2]
      , (TextView) bindings[7]
      , (ImageView) bindings[5]
      , (TextView) bindings[6]
      , (TextView) bindings[14]
      , (TextView) bindings[13]
      , (ImageView) bindings[11]
      , (TextView) bindings[12]
      , (TextView) bindings[1]
      );

    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);

    setRootTag(root);

    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setViewModel(@Nullable MainViewModel viewModel) {
    // Only stores the reference; no dirty bit is set and no rebind is requested.
    this.mViewModel = viewModel;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((MainViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }

  public void invalidateAll() {
    synchronized (this) {
      // Bit 2 is the only bit this class uses; it keeps hasPendingBindings true until the next
      // pass clears it.
      dirtyFlags = 2;
    }

    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }

    return false;
  }
}
