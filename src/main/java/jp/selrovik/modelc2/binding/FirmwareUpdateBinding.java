/*
 * Base binding type for the firmware update layout. It holds the views that callers reach by
 * field, keeps the view model reference for subclasses, and offers static inflate helpers. inflate
 * passes the default data binding component to inflateWithComponent. That method inflates
 * R.layout.firmware_update_fragment through ViewDataBinding.inflateInternal and casts the result
 * to this type. A subclass finds the views and hands them to the constructor, which stores them
 * once, and it stores the model through setViewModel.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.moredetail.FirmwareUpdateViewModel;

public abstract class FirmwareUpdateBinding extends androidx.databinding.ViewDataBinding {

  public final LinearLayout contentLayout;

  public final MaterialButton fwUpdateCancelButton;

  public final MaterialTextView fwUpdateTextTitle;

  public final MaterialTextView fwUpdateGreetingText;

  /**
   * Null until setViewModel runs; read when bindings run and when a button is clicked.
   */
  protected FirmwareUpdateViewModel mViewModel;

  /**
   * Only stores the view references the subclass has already found; nothing is looked up here.
   */
  protected FirmwareUpdateBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout contentLayout,
      MaterialButton fwUpdateCancelButton, MaterialTextView fwUpdateTextTitle,
      MaterialTextView fwUpdateGreetingText, TextView loadingMessage,
      MaterialButton fwUpdateNegativeButton,
      MaterialButton fwUpdatePositiveButton, ProgressBar fwUpdateProgress,
      LinearLayout loadingLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.fwUpdateCancelButton = fwUpdateCancelButton;
    this.fwUpdateTextTitle = fwUpdateTextTitle;
    this.fwUpdateGreetingText = fwUpdateGreetingText;
    this.loadingMessage = loadingMessage;
    this.fwUpdateNegativeButton = fwUpdateNegativeButton;
    this.fwUpdatePositiveButton = fwUpdatePositiveButton;
    this.loadingLayout = loadingLayout;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind, so visibility follows the
   * new model.
   */
  public abstract void setViewModel(FirmwareUpdateViewModel viewModel);

  public final TextView loadingMessage;

  public final MaterialButton fwUpdateNegativeButton;

  public final MaterialButton fwUpdatePositiveButton;

  public final LinearLayout loadingLayout;

  public static FirmwareUpdateBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses whichever component is set as the data binding default, so callers need not supply one.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FirmwareUpdateBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast holds only when the inflated layout yields a binding of this type; otherwise a
    // ClassCastException follows.
    return (FirmwareUpdateBinding) ViewDataBinding.inflateInternal(inflater, R.layout.firmware_update_fragment, root, attachToRoot, component);
  }
}
