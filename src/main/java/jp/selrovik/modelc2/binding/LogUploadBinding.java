/*
 * Base binding type for the log upload layout. It keeps the content views, the buttons and the
 * loading group as final fields, and holds the LogUploadViewModel for subclasses. The inflate
 * helpers load R.layout.log_upload_fragment via ViewDataBinding.inflateInternal, with inflate
 * passing the default data binding component to inflateWithComponent. A subclass finds the views,
 * passes them to the constructor, and stores the model through setViewModel.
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
import jp.selrovik.modelc2.moredetail.LogUploadViewModel;

public abstract class LogUploadBinding extends androidx.databinding.ViewDataBinding {

  public final LinearLayout contentLayout;

  public final MaterialTextView logUploadGreetingText;

  public final MaterialTextView logUploadMessage;

  public final TextView loadingMessage;

  public final MaterialButton logUploadNegativeButton;

  public final MaterialButton logUploadPositiveButton;

  /**
   * Null until setViewModel runs; read by the bindings and by the upload button's click handling.
   */
  protected LogUploadViewModel mViewModel;

  /**
   * Only stores the view references found by the subclass.
   */
  protected LogUploadBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout contentLayout,
      MaterialTextView logUploadGreetingText, MaterialTextView logUploadMessage,
      TextView loadingMessage, MaterialButton logUploadNegativeButton,
      MaterialButton logUploadPositiveButton, ProgressBar logUploadProgress,
      LinearLayout loadingLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.logUploadGreetingText = logUploadGreetingText;
    this.logUploadMessage = logUploadMessage;
    this.loadingMessage = loadingMessage;
    this.logUploadNegativeButton = logUploadNegativeButton;
    this.logUploadPositiveButton = logUploadPositiveButton;
    this.loadingLayout = loadingLayout;
  }

  /**
   * Implementations mark the model dirty and request a rebind, so visibility follows the new
   * model's state.
   */
  public abstract void setViewModel(LogUploadViewModel viewModel);

  public final LinearLayout loadingLayout;

  public static LogUploadBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the component set as the data binding default.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LogUploadBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (LogUploadBinding) ViewDataBinding.inflateInternal(inflater, R.layout.log_upload_fragment, root, attachToRoot, component);
  }
}
