/*
 * Maps the privacy policy screen's three id'd views into slots and holds no variables, so a
 * binding pass only clears the pending mark. sViewsWithIds gives the scroll view slot 1, the title
 * 2 and the body 3, with the root in slot 0 of the 4-slot array.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.selrovik.modelc2.R;

public class PrivacyPolicyFragmentBindingImpl extends PrivacyPolicyFragmentBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.privacyPolicyScrollView, 1);
    sViewsWithIds.put(R.id.privacyPolicyTitle, 2);
    sViewsWithIds.put(R.id.privacyPolicyBodyText, 3);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  // property
  private long dirtyFlags = -1;

  public PrivacyPolicyFragmentBindingImpl(DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private PrivacyPolicyFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The parameter order is body, scroll view, title, hence slots 3, 1, 2.
    super(bindingComponent, root, 0
      , (TextView) bindings[3]
      , (ScrollView) bindings[1]
      , (TextView) bindings[2]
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
  public boolean setVariable(int variableId, Object variable) {
    // Every variable id is refused, as this layout binds no data.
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
      // Bit 1 only marks a pass as pending for hasPendingBindings; executeBindings resets it to 0.
      dirtyFlags = 1;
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
