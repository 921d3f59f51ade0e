/*
 * Binds the firmware update screen to its view model. The loading flag of the UiState LiveData
 * chooses between showing the content group and the loading group. The cancel and positive buttons
 * forward their clicks to the view model. setViewModel and LiveData changes set bits in
 * mDirtyFlags and request a rebind. executeBindings then takes and clears the flags under the
 * object lock and applies only the parts those bits call for. Listeners are attached only on a
 * full rebind, which the constructor starts through invalidateAll.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.click.listener.IndexedClickListener;
import jp.selrovik.modelc2.moredetail.FirmwareUpdateViewModel;

/**
 * Shows content or loading from UiState.isLoading and routes two button clicks to the view model by
 * source id 1 and 2.
 */
public class FirmwareUpdateBindingImpl extends FirmwareUpdateBinding implements IndexedClickListener.ClickCallback {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view ids that have no binding expression to their slots in the array mapBindings fills,
   * so the constructor can pick them out by index.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fwUpdateProgress, 7);

    sViewsWithIds.put(R.id.fwUpdateLoadingMessage, 8);

    sViewsWithIds.put(R.id.fwUpdateNegativeButton, 9);

  }

  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * Positive-button listener; its source id is 1, so onItemClick calls executeUpdate.
   */
  private final View.OnClickListener mCallback12;

  /**
   * Cancel-button listener; its source id is 2, so onItemClick calls onNegativeButtonClick.
   */
  private final View.OnClickListener mCallback13;

  // bit 0: viewModel data, bit 1: viewModel, bit 2: full rebind
  private long mDirtyFlags = -1L;

  public FirmwareUpdateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root) {
    // mapBindings walks the inflated tree into an array of 10 slots. Slot 0 is the root, slots 7
    // to 9 come from sViewsWithIds, and the others come from the layout's binding tags.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private FirmwareUpdateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 1 is the number of observed local fields: slot 0 holds the UiState LiveData registered
    // in executeBindings.
    super(bindingComponent, root, 1
        , (android.widget.LinearLayout) bindings[4]
        , (com.google.android.material.button.MaterialButton) bindings[6]
        , (com.google.android.material.textview.MaterialTextView) bindings[2]
        , (com.google.android.material.textview.MaterialTextView) bindings[1]
        , (android.widget.TextView) bindings[8]
        , (com.google.android.material.button.MaterialButton) bindings[9]
        , (com.google.android.material.button.MaterialButton) bindings[5]
        , (android.widget.ProgressBar) bindings[7]
        , (android.widget.LinearLayout) bindings[3]
        );
    // Clears the tags that mapBindings used to find these views.
    this.contentLayout.setTag(null);
    this.fwUpdateCancelButton.setTag(null);
    this.fwUpdateTextTitle.setTag(null);
    this.fwUpdateGreetingText.setTag(null);
    this.fwUpdatePositiveButton.setTag(null);
    this.loadingLayout.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Tags the root view with this binding so the binding can be found again from the view.
    setRootTag(root);
    // Both listeners are built once here and reused on every rebind; each wraps this object with a
    // fixed source id.
    mCallback13 = new IndexedClickListener(this, 2);
    mCallback12 = new IndexedClickListener(this, 1);
    // Forces the first pass, which attaches the listeners and sets the first visibility.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Bit 2 alone is enough, because every data step tests the mask 0x7: 0x4 & 0x7 = 0x4,
        // which is nonzero, so a full rebind also recomputes visibility.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit means a pass is still owed; the field starts at -1, so a new instance
        // reports pending work before its first pass.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only local field 0, the UiState LiveData, is observed; any other id reports no change.
    switch (localFieldId) {
        case 0 :
            return onViewModelDataChanged((LiveData<FirmwareUpdateViewModel.UiState>) object, fieldId);
    }
    return false;
  }
  private boolean onViewModelDataChanged(LiveData<FirmwareUpdateViewModel.UiState> ViewModelData, int fieldId) {
    switch (fieldId) {
      // Field id 0 means the LiveData has a new value; setting bit 0 and returning true lets the
      // base class schedule a rebind.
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
  public void setViewModel(FirmwareUpdateViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Bit 1 makes the next pass call getUiState on the new model, move the observer and
        // recompute visibility.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Only the viewModel id is handled; any other id returns false, so the caller can tell it was
    // not consumed.
    if (BR.viewModel == variableId) {
      setViewModel((FirmwareUpdateViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Copying and clearing the flags under one lock means that changes arriving during this
        // pass set new bits and cause another pass, instead of being wiped unseen.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    jp.selrovik.modelc2.moredetail.FirmwareUpdateViewModel viewModel = mViewModel;
    boolean viewModelDataIsLoading = false;
    int contentVisibility = 0;
    int loadingVisibility = 0;
    jp.selrovik.modelc2.moredetail.FirmwareUpdateViewModel.UiState viewModelDataValue = null;
    LiveData<FirmwareUpdateViewModel.UiState> viewModelData = null;

    // Example: a LiveData update leaves the flags at 0x1. Since 0x1 & 0x7 is nonzero, the state is
    // re-read, but 0x1 & 0x4 is zero, so the listeners are not set again.
    if ((dirtyFlags & 0x7L) != 0) {
        if (viewModel != null) {
            viewModelData = viewModel.getUiState();
        }
        // Runs even when viewModelData is null, so an earlier LiveData stops being observed once
        // the model is cleared or replaced.
        updateLiveDataRegistration(0, viewModelData);

        if (viewModelData != null) {
            viewModelDataValue = viewModelData.getValue();
        }

        if (viewModelDataValue != null) {
            viewModelDataIsLoading = viewModelDataValue.isLoading();
        }

        // A null view model, LiveData or value leaves isLoading false: content shown, loading gone.
        contentVisibility = viewModelDataIsLoading ? android.view.View.GONE : android.view.View.VISIBLE;
        loadingVisibility = viewModelDataIsLoading ? android.view.View.VISIBLE : android.view.View.GONE;
    }
    if ((dirtyFlags & 0x4L) != 0) {
        this.fwUpdateCancelButton.setOnClickListener(mCallback13);
        this.fwUpdatePositiveButton.setOnClickListener(mCallback12);
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // The title and greeting text share the content visibility, so all three hide together
        // while loading.
        this.contentLayout.setVisibility(contentVisibility);
        this.fwUpdateTextTitle.setVisibility(contentVisibility);
        this.fwUpdateGreetingText.setVisibility(contentVisibility);
        this.loadingLayout.setVisibility(loadingVisibility);
    }
  }

  @Override
  public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
    // These ids match the two listeners built in the constructor; any other id does nothing.
    switch (sourceId) {
        case 1: {
            jp.selrovik.modelc2.moredetail.FirmwareUpdateViewModel viewModel = mViewModel;
            // Clicks made before a model is set, or after it is cleared, are dropped.
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.executeUpdate();
            }
            break;
        }
        case 2: {
            jp.selrovik.modelc2.moredetail.FirmwareUpdateViewModel viewModel = mViewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.onNegativeButtonClick();
            }
            break;
        }
    }
  }
}
