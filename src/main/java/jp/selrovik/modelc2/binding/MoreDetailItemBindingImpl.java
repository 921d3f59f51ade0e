/*
 * Binds a detail row. Title and subtitle text come from the Item, and both turn red when the item
 * reports a warning and black otherwise; a tap on the whole row sends the current item to the
 * listener. Setters mark dirty bits and schedule a rebind, and executeBindings takes and clears
 * the mask under the lock and acts on bit 1 (item) or bit 4 (first or full pass). The listener bit
 * 2 triggers no view work, because onItemClick reads mListener at tap time.
 */
package jp.selrovik.modelc2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import jp.selrovik.modelc2.BR;
import jp.selrovik.modelc2.R;
import jp.selrovik.modelc2.adapter.ViewExtKt;
import jp.selrovik.modelc2.click.listener.IndexedClickListener;
import jp.selrovik.modelc2.moredetail.MoreDetailViewModel;
import jp.selrovik.modelc2.moredetail.MoreDetailListAdapter.Content.Item;

public class MoreDetailItemBindingImpl extends MoreDetailItemBinding implements IndexedClickListener.ClickCallback {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  @Nullable
  private final android.view.View.OnClickListener clickListener;

  // property
  private long dirtyFlags = -1;

  public MoreDetailItemBindingImpl(DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Three slots: 0 is the root layout, 1 the title and 2 the subtitle.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private MoreDetailItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (TextView) bindings[1]
      , (TextView) bindings[2]
      );

    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);

    this.title.setTag(null);
    this.subtitle.setTag(null);

    setRootTag(root);

    // Created once with this binding as its callback and index 1; it is attached to the root only
    // in a pass where bit 4 is set.
    this.clickListener = new IndexedClickListener(this, 1);

    // Leaves only bit 4 set, so the first pass both attaches the click listener and binds the
    // item's text and colours.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setItem(@Nullable Item item) {
    this.mItem = item;
    synchronized (this) {
      dirtyFlags |= 1;
    }

    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable MoreDetailViewModel listener) {
    this.mListener = listener;
    synchronized (this) {
      dirtyFlags |= 2;
    }

    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.item == variableId) {
      setItem((Item) variable);
      return true;
    }
    if (BR.listener == variableId) {
      setListener((MoreDetailViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    @ColorInt
    int descriptionColor = 0;
    @ColorInt
    int titleColor = 0;

    boolean isWarning = false;
    String title = null;
    String body = null;
    Item item = mItem;

    // A null item leaves isWarning false and both strings null, so the row shows empty text in the
    // black colour.
    long maskedFlags = dirtyFlags & 5;
    if (maskedFlags != 0) {
      if (item != null) {
        isWarning = item.isWarning();
        body = item.getBody();
        title = item.getLabel();
      }

      if ((maskedFlags) != 0) {
        if (isWarning) {
          dirtyFlags |= 16 | 64;
        }
        else {
          dirtyFlags |= 8 | 32;
        }
      }

      // Colours are resolved from each view's resources. For example, isWarning true yields
      // selrovikBatteryWarningRed for both subtitle and title.
      if (isWarning) {
        descriptionColor = getColorFromResource(subtitle, R.color.selrovikBatteryWarningRed);
      } else {
        descriptionColor = getColorFromResource(subtitle, R.color.selrovikLabelBlack);
      }
      titleColor = isWarning ? getColorFromResource(this.title, R.color.selrovikBatteryWarningRed) : getColorFromResource(this.title, R.color.selrovikLabelBlack);
    }

    // True only after invalidateAll, so setItem alone never registers the click listener again.
    if ((dirtyFlags & 4) != 0) {
      ViewExtKt.setOnSafeClickListener(rootLayout, clickListener);
    }
    if ((dirtyFlags & 5) != 0) {
      TextViewBindingAdapter.setText(this.title, title);
      this.title.setTextColor(titleColor);
      TextViewBindingAdapter.setText(this.subtitle, body);
      this.subtitle.setTextColor(descriptionColor);
    }
  }

  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 4;
    }

    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }

    return false;
  }

  @Override
  public final void onItemClick(int position, View view) {
    Item item = mItem;
    MoreDetailViewModel listener = mListener;

    // A missing listener drops the tap; the item passed on may still be null if none was set.
    final boolean listenerJavaLangObjectNull = (listener) != null;
    if (listenerJavaLangObjectNull) {

      listener.onItemClick(item);
    }
  }
}
