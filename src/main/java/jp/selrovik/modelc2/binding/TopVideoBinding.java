/*
 * Binds the top screen's controls to an AuthenticationViewModel's UiState LiveData. A new view
 * model (bit 2) and a UiState emission (bit 1) both make executeBindings() re-read the state, then
 * enable or disable the three buttons together and show or hide the progress bar and overlay
 * together by the loading flag. invalidateAll() (bit 4) also attaches the tertiary button's
 * listener, which calls startTrial() through onItemClick().
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.click.listener.IndexedClickListener;
import jp.selrovik.modelc2.top.AuthenticationViewModel;

public class TopVideoBinding extends TopBinding implements IndexedClickListener.ClickCallback {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views with ids but no expressions, found by id and placed in slots 6 to 12.
        sViewsWithIds.put(R.id.topVideo, 6);
        sViewsWithIds.put(R.id.topImageAlt, 7);
        sViewsWithIds.put(R.id.imageView, 8);
        sViewsWithIds.put(R.id.linearLayout, 9);
        sViewsWithIds.put(R.id.topTextHello, 10);
        sViewsWithIds.put(R.id.topTextLetsConnect, 11);
        sViewsWithIds.put(R.id.topBottomLayout, 12);
    }

    private final View.OnClickListener clickListener;
    private long mDirtyFlags = -1;

    public TopVideoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only LiveData this layout registers; any other slot reports no
                // change.
                return onChangeState((LiveData<AuthenticationViewModel.UiState>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeState(LiveData<AuthenticationViewModel.UiState> state, int fieldId) {
        // A LiveData emission arrives with fieldId 0; other ids leave the flags untouched and
        // request nothing.
        if (fieldId != 0) {
            return false;
        }
        // The lock pairs with the read-and-clear at the start of executeBindings().
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    public void setViewModel(AuthenticationViewModel viewModel) {
        // Bit 2 lies in mask 7, so the next pass fetches the new model's UiState and moves slot
        // 0's observer to it.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((AuthenticationViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing under one lock keeps an emission that arrives during the pass
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        boolean enabledTopControllers = false;
        boolean progressVisible = false;
        int progressVisibility = View.GONE;
        LiveData<AuthenticationViewModel.UiState> state = null;
        AuthenticationViewModel viewModel = this.viewModel;

        // 7 = 1+2+4: a state emission, a new view model or invalidateAll() each recompute every
        // state-driven view.
        if ((dirtyFlags & 7) != 0) {
            state = viewModel != null ? viewModel.getUiState() : null;
            updateLiveDataRegistration(0, state);
            AuthenticationViewModel.UiState uiState = state != null ? state.getValue() : null;
            // A null view model, null LiveData or missing value leaves the defaults: buttons
            // disabled and progress hidden.
            if (uiState != null) {
                enabledTopControllers = uiState.getEnableButton();
                progressVisible = uiState.isLoading();
            }

            if ((dirtyFlags & 7) != 0) {
                if (progressVisible == true) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            // Example: isLoading true gives VISIBLE for both the progress bar and the overlay;
            // false gives GONE.
            progressVisibility = progressVisible ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 7) != 0) {
            this.progressBar.setVisibility(progressVisibility);
            // Enabling follows getEnableButton() alone, whatever isLoading says.
            this.primaryButton.setEnabled(enabledTopControllers);
            this.secondaryButton.setEnabled(enabledTopControllers);
            this.tertiaryButton.setEnabled(enabledTopControllers);
            this.overlayView.setVisibility(progressVisibility);
        }
        // Runs on the invalidateAll() pass, so the listener is set once; the primary and secondary
        // buttons get no listener here.
        if ((dirtyFlags & 4) != 0) {
            this.tertiaryButton.setOnClickListener(this.clickListener);
        }
    }

    /**
     * Called from the constructor, this makes the first pass run every block, including the
     * listener setup.
     */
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
    public final void onItemClick(int position, View v) {
        // The click index is ignored; nothing happens until a view model is set.
        AuthenticationViewModel viewModel = this.viewModel;
        boolean authenticationViewModelJavaLangObjectNull = viewModel != null;
        if (authenticationViewModelJavaLangObjectNull) {
            viewModel.startTrial();
        }
    }

    private TopVideoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Field count 1 matches the single UiState slot; indices 0 to 5 are the views not listed
        // in sViewsWithIds.
        super(bindingComponent, root, 1
                , (ImageView) bindings[8]
                , (LinearLayout) bindings[9]
                , (ProgressBar) bindings[5]
                , (LinearLayout) bindings[12]
                , (MaterialButton) bindings[1]
                , (MaterialButton) bindings[2]
                , (MaterialButton) bindings[3]
                , (ImageView) bindings[7]
                , (ConstraintLayout) bindings[0]
                , (View) bindings[4]
                , (MaterialTextView) bindings[10]
                , (MaterialTextView) bindings[11]
                , (VideoView) bindings[6]
        );
        this.progressBar.setTag(null);
        this.primaryButton.setTag(null);
        this.secondaryButton.setTag(null);
        this.tertiaryButton.setTag(null);
        this.rootLayout.setTag(null);
        this.overlayView.setTag(null);
        setRootTag(root);
        // Built before invalidateAll() so the first pass has a listener to attach.
        this.clickListener = new IndexedClickListener(this, 1);
        invalidateAll();
    }

}
