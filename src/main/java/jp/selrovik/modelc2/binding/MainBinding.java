/*
 * Binds the main screen's views to a MainViewModel and a ProfileViewModel: the connection state
 * LiveData comes from the first, and the loading flag, profile mode list and maintenance flag come
 * from the second. Setters and LiveData callbacks only set bits in mDirtyFlags and request a
 * rebind; executeBindings() later takes and clears those bits and rewrites just the views whose
 * inputs changed. Bits 1, 2, 4 and 8 stand for the four LiveData slots, 16 and 32 for the two view
 * models and 64 for invalidateAll(); higher bits mark branch choices inside executeBindings(). The
 * floating button reaches connect() through onItemClick().
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import java.util.List;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.click.listener.IndexedClickListener;
import jp.selrovik.modelc2.device.ProfileMode;
import jp.selrovik.modelc2.domain.ConnectionObserveUseCase;
import jp.selrovik.modelc2.main.MainViewModel;
import jp.selrovik.modelc2.profile.ProfileBindingAdaptersKt;
import jp.selrovik.modelc2.profile.ProfileViewModel;

public class MainBinding extends ProfileFragmentBinding implements IndexedClickListener.ClickCallback {
    /**
     * The layout has no included sub-layouts, so mapBindings() is given null here.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The guideline has an id but no binding expression, so it is found by id and placed in
        // slot 5 of the bindings array.
        sViewsWithIds.put(R.id.guideline, 5);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Built once in the constructor with index 1; its clicks reach onItemClick(), which ignores
     * the index.
     */
    private final View.OnClickListener clickListener;
    /**
     * Starts at -1 so every bit is set and the first executeBindings() pass writes every view.
     */
    private long mDirtyFlags = -1;

    public MainBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings() walks the inflated tree and returns 6 views by index; the private
        // constructor below casts each slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration() in executeBindings(): 0
        // loading, 1 profiles, 2 connection, 3 maintenance; any other slot reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeLoading((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeProfiles((LiveData<List<ProfileMode>>) object, fieldId);
            case 2:
                return onChangeConnection((LiveData<ConnectionObserveUseCase.ConnectionState>) object, fieldId);
            case 3:
                return onChangeMaintenance((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeConnection(LiveData<ConnectionObserveUseCase.ConnectionState> connection, int fieldId) {
        // Only fieldId 0, the id a LiveData emission arrives with, marks the binding dirty; any
        // other id returns false so no rebind is requested.
        if (fieldId != 0) {
            return false;
        }
        // The lock pairs with the read-and-clear at the start of executeBindings(), so a bit set
        // while a pass runs is kept for the next pass.
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        return true;
    }

    private boolean onChangeLoading(LiveData<Boolean> loading, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        return true;
    }

    private boolean onChangeMaintenance(LiveData<Boolean> maintenance, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        return true;
    }

    private boolean onChangeProfiles(LiveData<List<ProfileMode>> profiles, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        return true;
    }

    @Override
    public void setMainViewModel(MainViewModel mainViewModel) {
        // Bit 16 lies inside mask 124, so a new main view model re-reads its connection LiveData
        // and redraws the overlay but leaves the progress bar and list alone.
        this.mMainViewModel = mainViewModel;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setProfile(ProfileViewModel profile) {
        // Bit 32 lies in masks 124, 97 and 98, so swapping the profile view model re-registers and
        // re-reads its loading and list LiveData and, while connected, its maintenance LiveData.
        this.mProfile = profile;
        synchronized (this) {
            mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, telling the caller this binding has no such variable.
        if (BR.mainViewModel == variableId) {
            setMainViewModel((MainViewModel) variable);
            return true;
        }
        if (BR.profile == variableId) {
            setProfile((ProfileViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copy and clear under the lock: changes that arrive while views are being written set
            // fresh bits and schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        int progressVisible = 0;
        MainViewModel mainViewModel = this.mMainViewModel;
        int connectVisible = 0;
        ProfileViewModel profile = this.mProfile;
        boolean profileBusy = false;
        List<ProfileMode> profileModes = null;
        boolean loading = false;
        boolean connected = false;
        boolean isConnectedState = false;
        boolean isNotConnectedState = false;

        // 124 = 4+8+16+32+64: connection, maintenance, either view model or invalidateAll(). Each
        // of these can change the overlay, so each re-reads the connection state.
        long mainViewModelDirtyFlags = dirtyFlags & 124;
        if (mainViewModelDirtyFlags != 0) {
            LiveData<ConnectionObserveUseCase.ConnectionState> connectionObservable = mainViewModel != null ? mainViewModel.getStateLiveData() : null;
            // Moves slot 2's observer to this LiveData, or drops it when there is no view model,
            // so later emissions reach onChangeConnection().
            updateLiveDataRegistration(2, connectionObservable);
            ConnectionObserveUseCase.ConnectionState conState = connectionObservable != null ? connectionObservable.getValue() : null;
            isConnectedState = conState == ConnectionObserveUseCase.ConnectionState.CONNECTED;
            // A null state, from a missing view model or a LiveData with no value yet, counts as
            // not connected.
            isNotConnectedState = conState != ConnectionObserveUseCase.ConnectionState.CONNECTED;

            if (mainViewModelDirtyFlags != 0) {
                // Connected sets 4096 and 512, disconnected sets 2048 and 1024; the maintenance
                // block below tests 4096 or 512.
                if (isConnectedState == true) {
                    dirtyFlags |= 4096;
                } else {
                    dirtyFlags |= 2048;
                }
            }
            if ((dirtyFlags & 124) != 0) {
                if (isNotConnectedState == true) {
                    dirtyFlags |= 1024;
                } else {
                    dirtyFlags |= 512;
                }
            }
        }

        // 99 = 1+2+32+64: loading, profiles, the profile view model or invalidateAll().
        long profileViewModelDirtyFlags = dirtyFlags & 99;
        if (profileViewModelDirtyFlags != 0) {
            // 97 = 1+32+64, the inputs of the loading flag alone.
            long loadingDirtyFlags = dirtyFlags & 97;
            if (loadingDirtyFlags != 0) {
                LiveData<Boolean> loadingObservable = profile != null ? profile.getLoading() : null;
                updateLiveDataRegistration(0, loadingObservable);

                // safeUnbox() turns a null Boolean into false, so a missing value hides the progress bar.
                loading = ViewDataBinding.safeUnbox(loadingObservable != null ? loadingObservable.getValue() : null);

                if (loadingDirtyFlags != 0) {
                    if (loading == true) {
                        dirtyFlags |= 16384;
                    } else {
                        dirtyFlags |= 8192;
                    }
                }
                progressVisible = loading ? View.VISIBLE : View.GONE;
            }

            // 98 = 2+32+64; a missing view model or a LiveData with no value leaves profileModes
            // null, and that null is still passed to bindItems().
            long profilesDirtyFlags = dirtyFlags & 98;
            if (profilesDirtyFlags != 0) {
                LiveData<List<ProfileMode>> profilesObservable = profile != null ? profile.getProfileModeList() : null;
                updateLiveDataRegistration(1, profilesObservable);

                profileModes = profilesObservable != null ? profilesObservable.getValue() : null;
            }
        }

        // 4608 = 4096+512, both set only when the state is CONNECTED, so the maintenance LiveData
        // is read and registered only while connected.
        long busyDirtyFlags = dirtyFlags & 4608;
        if (busyDirtyFlags != 0) {

            LiveData<Boolean> busyObservable = profile != null ? profile.getMaintenance() : null;
            updateLiveDataRegistration(3, busyObservable);

            profileBusy = ViewDataBinding.safeUnbox(busyObservable != null ? busyObservable.getValue() : null);
            if ((dirtyFlags & 4096) != 0) {
                // Example: connected with maintenance true gives connected = false and the overlay
                // shows; maintenance false or null gives true and the overlay hides.
                connected = !profileBusy;
            }
        }

        // the overlay stays up while disconnected or while the profile view model is busy
        if ((dirtyFlags & 124) != 0) {
            // Disconnected forces both values, so the overlay becomes VISIBLE and also clickable
            // and focusable.
            if (isNotConnectedState) {
                profileBusy = true;
            }
            if (!isConnectedState) {
                connected = false;
            }

            if ((dirtyFlags & 124) != 0) {
                if (connected == true) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
            connectVisible = connected ? View.GONE : View.VISIBLE;
        } else {
            profileBusy = false;
        }

        if ((dirtyFlags & 97) != 0) {
            this.progressBar.setVisibility(progressVisible);
        }

        // Bit 64 comes only from invalidateAll, so the listener is attached once, at creation.
        if ((dirtyFlags & 64) != 0) {
            this.fab.setOnClickListener(this.clickListener);
        }

        if ((dirtyFlags & 98) != 0) {
            // Hands the list, possibly null, to the project's binding adapter on every list or
            // profile view model change.
            ProfileBindingAdaptersKt.bindItems(this.list, profileModes);
        }

        if (mainViewModelDirtyFlags != 0) {
            // In every branch profileBusy is true exactly when connected is false, so the overlay
            // is clickable and focusable exactly when it is VISIBLE.
            this.overlay.setVisibility(connectVisible);
            this.overlay.setClickable(profileBusy);
            this.overlay.setFocusable(profileBusy);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs, but the field already holds -1 then, and executeBindings() has not
            // cleared it yet.
            mDirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is still set, including after construction until the first pass
            // runs.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void onItemClick(int position, View v) {
        MainViewModel mainViewModel = this.mMainViewModel;
        boolean mainViewModelJavaLangObjectNull = mainViewModel != null;
        if (mainViewModelJavaLangObjectNull) {
            // With no main view model set, the click does nothing.
            mainViewModel.connect();
        }
    }

    private MainBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of LiveData slots onFieldChange() handles; each cast slot must match the
        // index mapBindings() gave that view.
        super(bindingComponent, root, 4
                , (androidx.constraintlayout.widget.Guideline) bindings[5]
                , (android.widget.ProgressBar) bindings[1]
                , (com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton) bindings[2]
                , (androidx.recyclerview.widget.RecyclerView) bindings[3]
                , (android.view.View) bindings[4]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The layout tags were only needed to locate views during mapBindings(); nulling them
        // leaves getTag() free on these views.
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        this.fab.setTag(null);
        this.list.setTag(null);
        this.overlay.setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding(root) can find it.
        setRootTag(root);
        this.clickListener = new IndexedClickListener(this, 1);
        // Must follow the clickListener assignment, since the first full pass attaches that
        // listener to the button.
        invalidateAll();
    }

}
