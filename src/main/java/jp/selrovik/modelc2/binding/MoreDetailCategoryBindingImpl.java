/*
 * Fills the category row's label from its Category item, tracking pending work in a bit mask.
 * setItem and invalidateAll set bits and schedule a rebind. executeBindings later takes and clears
 * the mask under the lock, and rewrites the label only when bit 1 (item) or bit 4 (full refresh)
 * is set. setListener keeps nothing, so a listener never changes this row.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.moredetail.MoreDetailViewModel;
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content.Category;

public class MoreDetailCategoryBindingImpl extends MoreDetailCategoryBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  // property
  private long dirtyFlags = -1;

  public MoreDetailCategoryBindingImpl(DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The mapped array has two slots: index 0 is the root layout and index 1 is the label.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private MoreDetailCategoryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (TextView) bindings[1]
      );

    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);

    this.label.setTag(null);

    setRootTag(root);

    // Sets the dirty bits to exactly 4, replacing the all-ones starting value, so the first pass
    // binds whatever item is present, even none.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setItem(@Nullable Category item) {
    this.mCategory = item;
    synchronized (this) {
      // Bit 1 marks the item as changed; the lock pairs with executeBindings, which reads and
      // clears the mask under the same monitor.
      dirtyFlags |= 1;
    }

    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable MoreDetailViewModel listener) {
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.item == variableId) {
      setItem((Category) variable);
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

    String label = null;
    Category item = mCategory;

    // Bits 1 and 4 both lead here. After construction the mask is 4, and 4 & 5 = 4, so the label
    // is set; a null item leaves label null, which clears the text.
    long maskedFlags = dirtyFlags & 5;
    if (maskedFlags != 0) {
      if (item != null) {
        label = item.getLabel();
      }
    }

    if ((maskedFlags) != 0) {
      TextViewBindingAdapter.setText(this.label, label);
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
}
