/*
 * Binds one profile list row to a ProfileMode item and a ProfileViewModel. Setting the item marks
 * bit 1, and executeBindings() then redraws the card color, selection icon, image, title and
 * description from it; setting the view model marks bit 2 but writes no view, since the view model
 * is only read when a click arrives. The row and its apply button each carry an
 * IndexedClickListener whose index tells onItemClick() whether to select or apply the current
 * item. No LiveData is observed, so updates come only through the setters.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.adapter.ViewExtKt;
import jp.selrovik.modelc2.click.listener.IndexedClickListener;
import jp.selrovik.modelc2.device.ProfileMode;
import jp.selrovik.modelc2.profile.ProfileBindingAdaptersKt;
import jp.selrovik.modelc2.profile.ProfileViewModel;

public class ProfileItemBinding extends ProfileListItemBinding implements IndexedClickListener.ClickCallback {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These views have ids but no expressions; slots 7 to 10 place them after the views in
        // slots 0 to 6.
        sViewsWithIds.put(R.id.view, 7);
        sViewsWithIds.put(R.id.profileIconLayout, 8);
        sViewsWithIds.put(R.id.profileDescriptionLayout, 9);
        sViewsWithIds.put(R.id.profileApplyLayout, 10);
    }

    private final ConstraintLayout rootLayout;
    private final androidx.cardview.widget.CardView cardView;
    /**
     * Both listeners are built in the constructor before invalidateAll(), whose first pass
     * attaches them.
     */
    private final View.OnClickListener applyClickListener;
    private final View.OnClickListener rowClickListener;
    private long mDirtyFlags = -1;

    public ProfileItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, sViewsWithIds));
    }

    @Override
    public void setItem(ProfileMode item) {
        // Each call marks bit 1, so the next pass rewrites every item-driven view even when the
        // same item is set again.
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setViewModel(ProfileViewModel viewModel) {
        // Bit 2 lies outside mask 5, so the pass this schedules writes nothing; the new view model
        // is used from the next click on.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.item == variableId) {
            setItem((ProfileMode) variable);
            return true;
        }
        if (BR.viewModel == variableId) {
            setViewModel((ProfileViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int titleId = 0;
        int selectedColor = 0;
        int iconId = 0;
        int iconVisible = View.GONE;
        boolean selected = false;
        ProfileMode item = this.item;
        int descId = 0;

        // 5 = 1+4: an item change or invalidateAll().
        long itemDirtyFlags = dirtyFlags & 5;
        if (itemDirtyFlags != 0) {
            selected = false;
            // A null item keeps the zero resource ids and selected false, so the card is drawn as
            // unselected.
            if (item != null) {
                titleId = item.getName();
                iconId = item.getImage();
                selected = item.isChecked();
                descId = item.getDescription();
            }

            if (itemDirtyFlags != 0) {
                if (selected) {
                    dirtyFlags |= 16;
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 8;
                    dirtyFlags |= 32;
                }
            }
            // Example: a checked item gives the blue card and a VISIBLE icon; an unchecked one
            // gives the light gray card and INVISIBLE, which keeps the icon's space in the layout.
            selectedColor = ViewDataBinding.getColorFromResource(this.cardView,
                    selected ? R.color.selrovikBasicBlue : R.color.selrovikUnlockLightGray);
            iconVisible = selected ? View.VISIBLE : View.INVISIBLE;
        }

        // Bit 4 comes only from invalidateAll, so both listeners are attached once, at creation.
        if ((dirtyFlags & 4) != 0) {
            ViewExtKt.setOnSafeClickListener(this.rootLayout, rowClickListener);
            ViewExtKt.setOnSafeClickListener(this.applyButton, applyClickListener);
        }
        if ((dirtyFlags & 5) != 0) {
            // setBackgroundTintList() exists on View only from API 21, so older devices keep the
            // card's default background.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                this.cardView.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(selectedColor));
            }
            // Name and description are string resource ids, so setText(int) looks them up in the
            // resources.
            this.titleView.setText(titleId);
            this.profileIcon.setVisibility(iconVisible);
            ProfileBindingAdaptersKt.bindImageResource(this.profileImage, iconId);
            this.descriptionView.setText(descId);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The field count is 0 and nothing is registered, so there is never a field change to
        // handle.
        return false;
    }

    @Override
    public final void onItemClick(int position, View v) {
        ProfileMode item;
        ProfileViewModel viewModel;
        boolean viewModelJavaLangObjectNull;
        // Index 1 comes from the row click and selects the profile; index 2 comes from the apply
        // button and applies it.
        switch (position) {
            case 1: {
                item = this.item;
                viewModel = this.viewModel;
                // With no view model set the click is ignored; the item is passed on even when
                // null.
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.selectProfile(item);
                }
                break;
            }
            case 2: {
                item = this.item;
                viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.applyProfile(item);
                }
                break;
            }
        }
    }

    private ProfileItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Field count 0 matches the absence of LiveData; the layout and separator views go to the
        // parent constructor, which does not keep them.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
                , (android.widget.Button) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (android.view.View) bindings[7]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The card is not a parent field, so it is kept here for the tint set in
        // executeBindings().
        this.cardView = (androidx.cardview.widget.CardView) bindings[1];
        this.cardView.setTag(null);
        this.applyButton.setTag(null);
        this.titleView.setTag(null);
        this.profileIcon.setTag(null);
        this.profileImage.setTag(null);
        this.descriptionView.setTag(null);
        setRootTag(root);
        // Indices 2 and 1 must match the cases in onItemClick().
        this.applyClickListener = new IndexedClickListener(this, 2);
        this.rowClickListener = new IndexedClickListener(this, 1);
        invalidateAll();
    }

}
