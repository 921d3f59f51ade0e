/*
 * Maps layout ids and root-view tags to this app's binding classes, and BR ids to variable names,
 * through three arrays: LAYOUTS and TAGS share an index, which getDataBinder's switch turns into a
 * binding class, and BR_NAMES is indexed by BR id. A layout or tag this mapper does not know
 * yields null or 0, so the base-adapters mapper from collectDependencies can handle it.
 */
package jp.selrovik.modelc2;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.Collections;
import java.util.List;

import jp.selrovik.modelc2.binding.FirmwareUpdateBindingImpl;
import jp.selrovik.modelc2.binding.HomeBindingImpl;
import jp.selrovik.modelc2.binding.LogUploadBindingImpl;
import jp.selrovik.modelc2.binding.LoginBindingImpl;
import jp.selrovik.modelc2.binding.MainBinding;
import jp.selrovik.modelc2.binding.MoreDetailBindingImpl;
import jp.selrovik.modelc2.binding.MoreDetailCategoryBindingImpl;
import jp.selrovik.modelc2.binding.MoreDetailItemBindingImpl;
import jp.selrovik.modelc2.binding.MoreDetailSwitchBindingImpl;
import jp.selrovik.modelc2.binding.PermissionFragmentBindingImpl;
import jp.selrovik.modelc2.binding.PrivacyPolicyFragmentBindingImpl;
import jp.selrovik.modelc2.binding.ProfileItemBinding;
import jp.selrovik.modelc2.binding.TopVideoBinding;
import jp.selrovik.modelc2.binding.UserAgreementBindingImpl;

/**
 * The app's binding mapper, as the data binding compiler would generate it: each data-binding
 * layout, found by its id or by its root tag "layout/NAME_0", is bound by one binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The switch in getDataBinder and the TAGS array both use this order. A new layout needs its tag
   * at the same index and a case with that index, because the last entry is reached only through
   * the switch's default.
   */
  private static final int[] LAYOUTS = {
      R.layout.authentication_dialog_fragment,
      R.layout.firmware_update_fragment,
      R.layout.home_fragment,
      R.layout.log_upload_fragment,
      R.layout.more_detail_fragment,
      R.layout.more_detail_list_category,
      R.layout.more_detail_list_item,
      R.layout.more_detail_list_switch,
      R.layout.permission_fragment,
      R.layout.privacy_policy_fragment,
      R.layout.profile_fragment,
      R.layout.profile_list_item,
      R.layout.top_fragment,
      R.layout.user_agreement_fragment,
  };

  /** Root tags, in the order of LAYOUTS. */
  private static final String[] TAGS = {
      "layout/authentication_dialog_fragment_0",
      "layout/firmware_update_fragment_0",
      "layout/home_fragment_0",
      "layout/log_upload_fragment_0",
      "layout/more_detail_fragment_0",
      "layout/more_detail_list_category_0",
      "layout/more_detail_list_item_0",
      "layout/more_detail_list_switch_0",
      "layout/permission_fragment_0",
      "layout/privacy_policy_fragment_0",
      "layout/profile_fragment_0",
      "layout/profile_list_item_0",
      "layout/top_fragment_0",
      "layout/user_agreement_fragment_0",
  };

  /** Variable names by BR id. */
  private static final String[] BR_NAMES = {
      "_all", "item", "listener", "mainViewModel", "profile", "switchItem", "viewModel", "visible",
  };

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Linear search with no break, so a duplicated id would resolve to its last position;
    // R.layout.home_fragment gives index 2.
    int index = -1;
    for (int i = 0; i < LAYOUTS.length; i++) {
      if (LAYOUTS[i] == layoutId) {
        index = i;
      }
    }
    // An unknown layout gives null rather than an error, so a merged mapper can go on to ask its
    // other mappers.
    if (index < 0) {
      return null;
    }
    // The root tag must equal this layout's TAGS entry exactly, e.g. "layout/home_fragment_0" for
    // index 2. A missing tag and a different tag fail with different exception types.
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (!TAGS[index].equals(tag)) {
      throw new IllegalArgumentException("The tag for " + TAGS[index] + " is invalid. Received: " + tag);
    }
    // Case numbers are LAYOUTS indexes, so index 2 yields HomeBindingImpl and index 13 falls to
    // the default.
    switch (index) {
      case 0: return new LoginBindingImpl(component, view);
      case 1: return new FirmwareUpdateBindingImpl(component, view);
      case 2: return new HomeBindingImpl(component, view);
      case 3: return new LogUploadBindingImpl(component, view);
      case 4: return new MoreDetailBindingImpl(component, view);
      case 5: return new MoreDetailCategoryBindingImpl(component, view);
      case 6: return new MoreDetailItemBindingImpl(component, view);
      case 7: return new MoreDetailSwitchBindingImpl(component, view);
      case 8: return new PermissionFragmentBindingImpl(component, view);
      case 9: return new PrivacyPolicyFragmentBindingImpl(component, view);
      case 10: return new MainBinding(component, view);
      case 11: return new ProfileItemBinding(component, view);
      case 12: return new TopVideoBinding(component, view);
      default: return new UserAgreementBindingImpl(component, view);
    }
  }

  /** No layout here has a merge root, so none binds several views. */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverses the tag lookup: "layout/top_fragment_0" gives R.layout.top_fragment, and an unknown
    // or null tag gives 0.
    for (int i = 0; i < TAGS.length; i++) {
      if (TAGS[i].equals(tag)) {
        return LAYOUTS[i];
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // An id outside 0..7 gives null; id 3 gives "mainViewModel", as in BR.
    return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call creates a new base-adapters mapper and wraps it in an unmodifiable one-element
    // list.
    return Collections.<DataBinderMapper>singletonList(
        new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
  }
}
