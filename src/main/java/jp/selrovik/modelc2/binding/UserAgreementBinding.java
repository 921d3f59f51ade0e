/*
 * Base binding type for the user agreement layout. It keeps the body text view as a field and
 * loads R.layout.user_agreement_fragment through ViewDataBinding.inflateInternal, with inflate
 * passing the default data binding component.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.selrovik.modelc2.R;

public abstract class UserAgreementBinding extends androidx.databinding.ViewDataBinding {

  public final TextView userAgreementBodyText;

  /**
   * Stores the view found by the subclass; nothing is looked up here.
   */
  protected UserAgreementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView userAgreementBodyText,
      ScrollView userAgreementScrollView, TextView userAgreementTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.userAgreementBodyText = userAgreementBodyText;
  }

  public static UserAgreementBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the component set as the data binding default.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserAgreementBinding inflateWithComponent(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (UserAgreementBinding) ViewDataBinding.inflateInternal(inflater, R.layout.user_agreement_fragment, root, attachToRoot, component);
  }
}
