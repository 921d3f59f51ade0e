/*
 * Binds the detail list: the view model's contents LiveData feeds a list of items into the
 * RecyclerView through MoreDetailBindingsKt.bindItems. setViewModel and LiveData updates set bits
 * in mDirtyFlags and request a rebind. executeBindings takes and clears the flags, registers the
 * observer on the current LiveData and passes its value on. A null model, LiveData or value
 * reaches bindItems as a null list.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import java.util.List;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.moredetail.MoreDetailBindingsKt;
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter;
import jp.selrovik.modelc2.moredetail.MoreDetailViewModel;

public class MoreDetailBindingImpl extends MoreDetailBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No id table is needed, because both views are found through the layout's binding tags.
    sViewsWithIds = null;
  }

  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  // bit 0: viewModel contents, bit 1: viewModel, bit 2: full rebind
  private long mDirtyFlags = -1L;

  public MoreDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root) {
    // Two slots: the root at 0 and the RecyclerView at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private MoreDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field, slot 0, for the contents LiveData.
    super(bindingComponent, root, 1
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.recyclerView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Bit 2 falls inside the 0x7 mask, so a full rebind re-reads the contents and rebinds the
        // list.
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
    switch (localFieldId) {
        case 0 :
            return onViewModelDataChanged((LiveData<List<MoreDetailListAdapter.Content>>) object, fieldId);
    }
    return false;
  }
  private boolean onViewModelDataChanged(LiveData<List<MoreDetailListAdapter.Content>> ViewModelData, int fieldId) {
    switch (fieldId) {
      // Field id 0 means the LiveData holds a new list; bit 0 asks for a re-read.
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
  public void setViewModel(MoreDetailViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Bit 1 makes the next pass call getContents on the new model and move the observer to its
        // LiveData.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((MoreDetailViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // Clearing under the lock means a list change arriving during this pass triggers another
        // pass.
        mDirtyFlags = 0;
    }
    java.util.List<jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content> viewModelContents = null;
    jp.selrovik.modelc2.moredetail.MoreDetailViewModel viewModel = mViewModel;
    LiveData<List<MoreDetailListAdapter.Content>> viewModelContents1 = null;

    if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    viewModelContents1 = viewModel.getContents();
                }
                // Runs even with null, so an earlier LiveData stops being observed once the model
                // goes away.
                updateLiveDataRegistration(0, viewModelContents1);

                if (viewModelContents1 != null) {
                    viewModelContents = viewModelContents1.getValue();
                }
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // Called on every pass with any of the three bits set, including with a null list.
        MoreDetailBindingsKt.bindItems(this.recyclerView, viewModelContents);
    }
  }
}
