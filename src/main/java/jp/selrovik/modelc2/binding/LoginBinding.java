/*
 * Base binding type for the login layout. It keeps the two edit fields and the password input
 * layout as final fields. It also holds a nullable Boolean that decides whether the password input
 * is shown. Subclasses find the views and set the flag through setVisible.
 */
package jp.selrovik.modelc2.binding;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class LoginBinding extends androidx.databinding.ViewDataBinding {

  public final TextInputEditText loginTextInputEditPassword;

  public final TextInputEditText loginTextInputEditSerialNumber;

  public final TextInputLayout loginTextInputPassword;

  /**
   * Boxed, so it can be null; the binding treats null as false.
   */
  protected Boolean mVisible;

  protected LoginBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputEditText loginTextInputEditPassword,
      TextInputEditText loginTextInputEditSerialNumber,
      TextInputLayout loginTextInputPassword,
      TextInputLayout loginTextInputSerialNumber, TextView loginTextMessage,
      TextView loginTextTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginTextInputEditPassword = loginTextInputEditPassword;
    this.loginTextInputEditSerialNumber = loginTextInputEditSerialNumber;
    this.loginTextInputPassword = loginTextInputPassword;
  }

  /**
   * Implementations store the value and request a rebind.
   */
  public abstract void setVisible(Boolean visible);
}
