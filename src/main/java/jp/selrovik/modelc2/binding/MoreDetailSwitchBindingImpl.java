/*
 * Binds a settings row with a switch. The label and checked state come from the SwitchItem, and a
 * tap on the toggle calls the listener's changeDistanceUnit with that item and the toggle's new
 * state. Setters set dirty bit 1 (item) or 2 (listener) and request a rebind. executeBindings
 * swaps the mask to zero under the lock, rewrites label and checked state on bit 1 or 4, and
 * installs the click listener only on bit 4, which invalidateAll sets.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.switchmaterial.SwitchMaterial;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.click.listener.IndexedClickListener;
import jp.selrovik.modelc2.moredetail.MoreDetailViewModel;
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content.SwitchItem;

public class MoreDetailSwitchBindingImpl extends MoreDetailSwitchBinding implements IndexedClickListener.ClickCallback {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  @Nullable
  private final android.view.View.OnClickListener clickListener;

  // property
  private long dirtyFlags = -1;

  public MoreDetailSwitchBindingImpl(DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Slot 0 is the root layout, 1 the label and 2 the toggle.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private MoreDetailSwitchBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (TextView) bindings[1]
      , (SwitchMaterial) bindings[2]
      );

    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);

    this.label.setTag(null);
    this.toggle.setTag(null);

    setRootTag(root);

    // One listener serves for the binding's whole life; it is wired to the toggle in the first
    // pass, and its callback is onItemClick below.
    this.clickListener = new IndexedClickListener(this, 1);

    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setSwitchItem(@Nullable SwitchItem switchItem) {
    this.mSwitchItem = switchItem;
    synchronized (this) {
      dirtyFlags |= 1;
    }

    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable MoreDetailViewModel listener) {
    this.mListener = listener;
    synchronized (this) {
      // Bit 2 is outside every mask in executeBindings, so a new listener needs no view update;
      // taps read mListener when they happen.
      dirtyFlags |= 2;
    }

    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.switchItem == variableId) {
      setSwitchItem((SwitchItem) variable);
      return true;
    }
    if (BR.listener == variableId) {
      setListener((MoreDetailViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }

    boolean switchItemIsChecked = false;
    String switchItemLabel = null;
    SwitchItem switchItem = mSwitchItem;

    // For example, setSwitchItem after the first pass gives mask 1, and 1 & 5 = 1, so label and
    // checked state are rewritten; a null item unchecks the toggle and clears the label.
    long maskedFlags = dirtyFlags & 5;
    if (maskedFlags != 0) {
      if (switchItem != null) {
        switchItemLabel = switchItem.getLabel();
        switchItemIsChecked = switchItem.isChecked();
      }
    }

    if ((maskedFlags) != 0) {
      TextViewBindingAdapter.setText(this.label, switchItemLabel);
      CompoundButtonBindingAdapter.setChecked(this.toggle, switchItemIsChecked);
    }
    if ((dirtyFlags & 4) != 0) {
      // The click listener goes on the toggle, not the row root, so only taps on the switch reach
      // onItemClick.
      this.toggle.setOnClickListener(clickListener);
    }
  }

  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 4;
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

  @Override
  public final void onItemClick(int position, View view) {
    SwitchItem switchItem = mSwitchItem;
    MoreDetailViewModel listener = mListener;

    final boolean listenerJavaLangObjectNull = (listener) != null;
    if (listenerJavaLangObjectNull) {

      // The view passed in is treated as the toggle, and the listener receives its checked state
      // at tap time, not the item's stored value.
      CompoundButton view_ = (CompoundButton) view;
      final boolean switchItemIsCheckedSwitchItemJavaLangObjectNull = (view) != null;
      if (switchItemIsCheckedSwitchItemJavaLangObjectNull) {


        boolean switchItemIsChecked = view_.isChecked();

        listener.changeDistanceUnit(switchItem, view_.isChecked());
      }
    }
  }
}
