/*
 * Binds the home layout without any data. It finds its five views by id, hands them to the base
 * class and keeps the root layout. Because no variable or observed field exists, setVariable and
 * onFieldChange always return false, and executeBindings only clears the dirty flags.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import jp.selrovik.modelc2.R;

public class HomeBindingImpl extends HomeBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Each bound view is found by id through this table; the number is its slot in the array
    // mapBindings returns, and slot 0 holds the root.
    sViewsWithIds.put(R.id.homeReconnectButton, 1);

    sViewsWithIds.put(R.id.slideLockView, 2);

    sViewsWithIds.put(R.id.lastUpdatedAt, 3);

    sViewsWithIds.put(R.id.distanceWidget, 4);

    sViewsWithIds.put(R.id.homeBatteryLevel, 5);

  }

  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  private long mDirtyFlags = -1L;

  public HomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // Six slots: the root plus the five ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private HomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields, since nothing is observed.
    super(bindingComponent, root, 0
        , (jp.selrovik.modelc2.home.DistanceWidget) bindings[4]
        , (jp.selrovik.modelc2.home.BatteryLevelView) bindings[5]
        , (com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (jp.selrovik.modelc2.home.SlideLockView) bindings[2]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Still schedules one pass, so hasPendingBindings turns false once executeBindings has run.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returning false tells the caller that no variable with that id exists on this layout.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Nothing is applied; clearing the flags is what makes hasPendingBindings report false
        // afterwards.
        mDirtyFlags = 0;
    }
  }
}
