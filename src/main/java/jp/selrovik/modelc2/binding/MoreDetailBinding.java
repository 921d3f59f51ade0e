/*
 * Base binding type for the detail list layout. It holds the RecyclerView and the
 * MoreDetailViewModel whose contents a subclass binds into it, and exposes the model through
 * getViewModel. Inflation goes through ViewDataBinding.inflateInternal with
 * R.layout.more_detail_fragment, and inflate supplies the default component.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.moredetail.MoreDetailViewModel;

public abstract class MoreDetailBinding extends androidx.databinding.ViewDataBinding {

  public final RecyclerView recyclerView;

  protected MoreDetailViewModel mViewModel;

  protected MoreDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  /**
   * Implementations store the model and request a rebind, so the list follows the new model's
   * contents.
   */
  public abstract void setViewModel(MoreDetailViewModel viewModel);

  /**
   * Returns null until setViewModel has been called.
   */
  public MoreDetailViewModel getViewModel() {
    return mViewModel;
  }

  public static MoreDetailBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MoreDetailBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (MoreDetailBinding) ViewDataBinding.inflateInternal(inflater, R.layout.more_detail_fragment, root, attachToRoot, component);
  }
}
