/*
 * Declares the binding for the more_detail_list_category layout: a single label TextView plus a
 * Category item slot that subclasses render. Callers get an instance from inflate, then hand it an
 * item through setItem or setVariable.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.moredetail.MoreDetailViewModel;
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content.Category;

public abstract class MoreDetailCategoryBinding extends ViewDataBinding {
  /**
   * Last item passed to setItem, read when bindings run; it may be null.
   */
  protected Category mCategory;

  @NonNull
  public final TextView label;

  protected MoreDetailCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.label = label;
  }

  public abstract void setItem(@Nullable Category item);

  public abstract void setListener(@Nullable MoreDetailViewModel listener);

  @NonNull
  public static MoreDetailCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default DataBindingComponent, so both overloads inflate the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoreDetailCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates more_detail_list_category and builds its binding; the cast holds
    // only if that layout's binding is this type.
    return (MoreDetailCategoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.more_detail_list_category, root, attachToRoot, component);
  }
}
