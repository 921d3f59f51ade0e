/*
 * Binds the log upload screen. The view model's state LiveData decides whether the content views
 * or the loading group are shown, and the positive button starts an upload. Model changes and
 * LiveData updates set bits in mDirtyFlags and request a rebind. executeBindings takes and clears
 * the flags under the lock and registers the observer on the current LiveData. It then applies
 * visibility and, on a full rebind, the click listener. Only one click source exists, so
 * onItemClick does not read its id.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.click.listener.IndexedClickListener;
import jp.selrovik.modelc2.moredetail.LogUploadViewModel;

public class LogUploadBindingImpl extends LogUploadBinding implements IndexedClickListener.ClickCallback {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Slots 6 to 8 of the bindings array come from these ids; the rest come from layout tags.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.logUploadProgress, 6);

    sViewsWithIds.put(R.id.logUploadLoadingMessage, 7);

    sViewsWithIds.put(R.id.logUploadNegativeButton, 8);

  }

  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * The only click listener, built with source id 1 and attached to the positive button.
   */
  private final View.OnClickListener mCallback21;

  // bit 0: viewModel state, bit 1: viewModel, bit 2: full rebind
  private long mDirtyFlags = -1L;

  public LogUploadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root) {
    // Nine slots: the root at 0 plus the eight views passed to the base constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private LogUploadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field: slot 0 tracks the state LiveData.
    super(bindingComponent, root, 1
        , (android.widget.LinearLayout) bindings[4]
        , (com.google.android.material.textview.MaterialTextView) bindings[2]
        , (com.google.android.material.textview.MaterialTextView) bindings[1]
        , (android.widget.TextView) bindings[7]
        , (com.google.android.material.button.MaterialButton) bindings[8]
        , (com.google.android.material.button.MaterialButton) bindings[5]
        , (android.widget.ProgressBar) bindings[6]
        , (android.widget.LinearLayout) bindings[3]
        );
    this.contentLayout.setTag(null);
    this.logUploadGreetingText.setTag(null);
    this.logUploadMessage.setTag(null);
    this.logUploadPositiveButton.setTag(null);
    this.loadingLayout.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Built once here and reused across rebinds.
    mCallback21 = new IndexedClickListener(this, 1);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Bit 2 alone suffices, because every data step tests 0x7, so a full rebind also
        // recomputes visibility.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only local field 0, the state LiveData, is observed; other ids report no change.
    switch (localFieldId) {
        case 0 :
            return onViewModelDataChanged((LiveData<LogUploadViewModel.UiState>) object, fieldId);
    }
    return false;
  }
  private boolean onViewModelDataChanged(LiveData<LogUploadViewModel.UiState> ViewModelData, int fieldId) {
    switch (fieldId) {
      // Field id 0 reports a new value on the LiveData; bit 0 makes the next pass re-read the
      // state.
      case 0: {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }
  @Override
  public void setViewModel(LogUploadViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Bit 1 means the model itself changed, so the next pass calls getState on the new model
        // and moves the observer.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((LogUploadViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // Taking and zeroing the flags under one lock means that updates landing during this pass
        // schedule another pass instead of being cleared unseen.
        mDirtyFlags = 0;
    }
    jp.selrovik.modelc2.moredetail.LogUploadViewModel.UiState viewModelStateUiState = null;
    boolean viewModelStateIsUploading = false;
    jp.selrovik.modelc2.moredetail.LogUploadViewModel viewModel = mViewModel;
    int contentVisibility = 0;
    int loadingVisibility = 0;
    LiveData<LogUploadViewModel.UiState> viewModelState = null;

    if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    viewModelState = viewModel.getState();
                }
                // Passing null, when there is no model or no LiveData, drops any earlier
                // observation.
                updateLiveDataRegistration(0, viewModelState);

                if (viewModelState != null) {
                    viewModelStateUiState = viewModelState.getValue();
                }

        if (viewModelStateUiState != null) {
            viewModelStateIsUploading = viewModelStateUiState.isUploading();
        }

        // Example: a state whose isUploading is true gives content GONE and loading VISIBLE. A
        // null model, LiveData or state leaves the flag false, so the content shows and the
        // loading group is hidden.
        contentVisibility = viewModelStateIsUploading ? android.view.View.GONE : android.view.View.VISIBLE;
        loadingVisibility = viewModelStateIsUploading ? android.view.View.VISIBLE : android.view.View.GONE;
    }
    // Only a full rebind (bit 2) attaches the listener; data-only passes leave it as it is.
    if ((dirtyFlags & 0x4L) != 0) {
        this.logUploadPositiveButton.setOnClickListener(mCallback21);
    }
    if ((dirtyFlags & 0x7L) != 0) {
        this.contentLayout.setVisibility(contentVisibility);
        this.logUploadGreetingText.setVisibility(contentVisibility);
        this.logUploadMessage.setVisibility(contentVisibility);
        this.loadingLayout.setVisibility(loadingVisibility);
    }
  }

  @Override
  public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
    // The source id is ignored because only one listener calls here; a click with no model set
    // does nothing.
    boolean viewModelJavaLangObjectNull = false;
    jp.selrovik.modelc2.moredetail.LogUploadViewModel viewModel = mViewModel;

    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {
        viewModel.startLogUpload();
    }
  }
}
