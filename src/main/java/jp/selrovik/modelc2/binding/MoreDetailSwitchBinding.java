/*
 * Declares the binding for the more_detail_list_switch layout: a label TextView, a SwitchMaterial
 * toggle, the SwitchItem they show and a MoreDetailViewModel that receives toggle taps. The
 * subclass fills the views and routes taps; callers get an instance from inflate.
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

import com.google.android.material.switchmaterial.SwitchMaterial;

import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.moredetail.MoreDetailViewModel;
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content.SwitchItem;

public abstract class MoreDetailSwitchBinding extends ViewDataBinding {
  /**
   * Supplies the label text and the toggle's checked state on each rebind.
   */
  protected SwitchItem mSwitchItem;

  protected MoreDetailViewModel mListener;

  @NonNull
  public final TextView label;

  @NonNull
  public final SwitchMaterial toggle;

  protected MoreDetailSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView label, SwitchMaterial toggle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.label = label;
    this.toggle = toggle;
  }

  public abstract void setSwitchItem(@Nullable SwitchItem switchItem);

  public abstract void setListener(@Nullable MoreDetailViewModel listener);

  @NonNull
  public static MoreDetailSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Supplies the default DataBindingComponent to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoreDetailSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates more_detail_list_switch; the cast depends on that layout's binding class being this
    // type.
    return (MoreDetailSwitchBinding) ViewDataBinding.inflateInternal(inflater, R.layout.more_detail_list_switch, root, attachToRoot, component);
  }
}
