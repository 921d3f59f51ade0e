/*
 * Declares the binding for the more_detail_list_item layout: a title and a subtitle TextView, an
 * Item to show and a MoreDetailViewModel to receive clicks. Subclasses render the item and forward
 * row taps to the listener; callers obtain an instance through inflate.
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
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content.Item;

public abstract class MoreDetailItemBinding extends ViewDataBinding {
  protected Item mItem;

  /**
   * Held so a row click can reach the view model; when it is null, the subclass ignores the click.
   */
  protected MoreDetailViewModel mListener;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  protected MoreDetailItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title, TextView subtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.subtitle = subtitle;
  }

  public abstract void setItem(@Nullable Item item);

  public abstract void setListener(@Nullable MoreDetailViewModel listener);

  @NonNull
  public static MoreDetailItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default DataBindingComponent and defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoreDetailItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on more_detail_list_item producing a binding of this type.
    return (MoreDetailItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.more_detail_list_item, root, attachToRoot, component);
  }
}
