/*
 * Binds the login layout with one variable, visible, which sets the password input layout to
 * VISIBLE or GONE. setVisible and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings swaps the flags to zero under the lock and applies the visibility when either
 * bit is set. No field is observed, so onFieldChange always returns false.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.R;

public class LoginBindingImpl extends LoginBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 2 to 6 come from these ids; slot 1, the password input layout, comes from a layout
    // tag, and slot 0 is the root.
    sViewsWithIds.put(R.id.loginTextTitle, 2);

    sViewsWithIds.put(R.id.loginTextMessage, 3);

    sViewsWithIds.put(R.id.loginTextInputSerialNumber, 4);

    sViewsWithIds.put(R.id.loginTextInputEditSerialNumber, 5);

    sViewsWithIds.put(R.id.loginTextInputEditPassword, 6);

  }

  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  private long mDirtyFlags = -1L;

  public LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields, since visible is a plain variable and is not observed.
    super(bindingComponent, root, 0
        , (com.google.android.material.textfield.TextInputEditText) bindings[6]
        , (com.google.android.material.textfield.TextInputEditText) bindings[5]
        , (com.google.android.material.textfield.TextInputLayout) bindings[1]
        , (com.google.android.material.textfield.TextInputLayout) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    this.loginTextInputPassword.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Bit 1 is the full-rebind bit here and bit 0 marks visible; both fall inside the 0x3
        // mask, for example 2 & 0x3 = 2.
        mDirtyFlags = 2L;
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
  public void setVisible(Boolean Visible) {
    // Setting bit 0 is enough for the next pass to recompute the visibility from the new value.
    this.mVisible = Visible;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Only the visible id is handled; a non-Boolean value for it fails at the cast with a
    // ClassCastException.
    if (BR.visible == variableId) {
      setVisible((Boolean) variable);
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.Boolean visible = mVisible;

    int visibleVisibleGone = 0;

    if ((dirtyFlags & 0x3L) != 0) {
        // safeUnbox turns null into false, so null or FALSE gives GONE and TRUE gives VISIBLE.
        visibleVisibleGone = androidx.databinding.ViewDataBinding.safeUnbox(visible) ? android.view.View.VISIBLE : android.view.View.GONE;
    }
    if ((dirtyFlags & 0x3L) != 0) {
        this.loginTextInputPassword.setVisibility(visibleVisibleGone);
    }
  }
}
