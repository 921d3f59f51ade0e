/*
 * Base binding type for the home layout. It keeps its views as final fields for callers and
 * declares no binding variable. The static inflate helpers load R.layout.home_fragment through
 * ViewDataBinding.inflateInternal, and inflate supplies the default data binding component. The
 * subclass finds the views and passes them to the constructor, which stores them once.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.home.BatteryLevelView;
import jp.selrovik.modelc2.home.DistanceWidget;
import jp.selrovik.modelc2.home.SlideLockView;

public abstract class HomeBinding extends androidx.databinding.ViewDataBinding {

  public final DistanceWidget distanceWidget;

  public final BatteryLevelView homeBatteryLevel;

  public final ExtendedFloatingActionButton homeReconnectButton;

  public final AppCompatTextView lastUpdatedAt;

  public final SlideLockView slideLockView;

  /**
   * Only stores the references found by the subclass; no lookup or binding happens here.
   */
  protected HomeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DistanceWidget distanceWidget,
      BatteryLevelView homeBatteryLevel,
      ExtendedFloatingActionButton homeReconnectButton,
      AppCompatTextView lastUpdatedAt, SlideLockView slideLockView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.distanceWidget = distanceWidget;
    this.homeBatteryLevel = homeBatteryLevel;
    this.homeReconnectButton = homeReconnectButton;
    this.lastUpdatedAt = lastUpdatedAt;
    this.slideLockView = slideLockView;
  }

  public static HomeBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the component set as the data binding default.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast relies on the inflated layout producing a binding of this type.
    return (HomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_fragment, root, attachToRoot, component);
  }
}
