/*
 * Abstract binding type for the profile_list_item layout: it holds the row views that its subclass
 * fills and that callers may touch directly, plus the item and view model stored by the subclass
 * setters. inflate() uses the default binding component, and inflateWithComponent() lets
 * ViewDataBinding inflate the layout and create the concrete binding, which is returned under this
 * base type.
 */
package jp.selrovik.modelc2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.device.ProfileMode;
import jp.selrovik.modelc2.profile.ProfileViewModel;

public abstract class ProfileListItemBinding extends ViewDataBinding {

    public final Button applyButton;
    public final AppCompatTextView titleView;
    public final ImageView profileIcon;
    public final ImageView profileImage;
    public final AppCompatTextView descriptionView;
    /**
     * Written by setItem() and setViewModel() in the subclass, which also schedule the rebind that
     * draws them.
     */
    protected ProfileMode item;
    protected ProfileViewModel viewModel;

    protected ProfileListItemBinding(Object bindingComponent, View root, int localFieldCount,
                                     ConstraintLayout applyLayout,
                                     Button applyButton,
                                     AppCompatTextView titleView,
                                     ConstraintLayout descriptionLayout,
                                     ConstraintLayout iconLayout,
                                     ImageView profileIcon,
                                     ImageView profileImage,
                                     AppCompatTextView descriptionView,
                                     View separatorView
    ) {
        // localFieldCount sizes the LiveData slot table; the two layout views, the icon layout and
        // the separator are accepted but not stored.
        super(bindingComponent, root, localFieldCount);
        this.applyButton = applyButton;
        this.titleView = titleView;
        this.profileIcon = profileIcon;
        this.profileImage = profileImage;
        this.descriptionView = descriptionView;
    }

    public static ProfileListItemBinding inflate(LayoutInflater inflater,
                                                 ViewGroup viewGroup,
                                                 boolean attachToRoot) {
        // Uses whatever DataBindingComponent was set as the default through DataBindingUtil.
        return inflateWithComponent(inflater, viewGroup, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ProfileListItemBinding inflateWithComponent(LayoutInflater inflater,
                                                         ViewGroup viewGroup, boolean attachToRoot, Object bindingComponent) {
        // The cast relies on the layout mapping to a subclass of this type; attachToRoot follows
        // the usual LayoutInflater rule.
        return (ProfileListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.profile_list_item, viewGroup, attachToRoot, bindingComponent);
    }

    public abstract void setItem(ProfileMode item);

    public abstract void setViewModel(ProfileViewModel viewModel);

}
