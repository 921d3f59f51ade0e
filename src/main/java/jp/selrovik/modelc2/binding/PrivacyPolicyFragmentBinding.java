/*
 * Declares the binding for the privacy_policy_fragment layout. Of its scroll view, title and body
 * text, only bodyText is kept as a field, for callers to fill. inflate returns an instance built
 * with the default component or a given one.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.selrovik.modelc2.R;

public abstract class PrivacyPolicyFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView bodyText;

  protected PrivacyPolicyFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bodyText, ScrollView scrollView, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bodyText = bodyText;
  }

  @NonNull
  public static PrivacyPolicyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default DataBindingComponent to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PrivacyPolicyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates privacy_policy_fragment and casts the result to this binding type.
    return (PrivacyPolicyFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.privacy_policy_fragment, root, attachToRoot, component);
  }
}
