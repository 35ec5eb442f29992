/*
 * Maps layout resource ids to data-binding classes for two layouts, the action bar and the video
 * info fragments. getDataBinder turns the resource id into a small internal constant through a
 * lookup table, checks the root view's tag against the expected layout tag, and builds the
 * matching binding. getLayoutId goes the other way, from tag string to resource id. Layouts not
 * listed here give null or 0, and collectDependencies adds the base adapters mapper, which is
 * consulted for other layouts.
 */
package co.cytero.videoapp;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import co.cytero.videoapp.databinding.FragmentActionBarBindingImpl;
import co.cytero.videoapp.databinding.FragmentVideoInfoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTACTIONBAR = 1;

  private static final int LAYOUT_FRAGMENTVIDEOINFO = 2;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the internal constants start at 1 and 0
   * means the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_action_bar, LAYOUT_FRAGMENTACTIONBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_info, LAYOUT_FRAGMENTVIDEOINFO);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For example, an unlisted layout id gives 0, skips this block and reaches the final return
    // null.
    if(localizedLayoutId > 0) {
      // The tag on the inflated root tells which layout variant the view came from, so a view
      // without a tag cannot be matched.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTACTIONBAR: {
          // Only the tag ending in _0 is accepted; any other tag for this layout throws instead of
          // returning null.
          if ("layout/fragment_action_bar_0".equals(tag)) {
            return new FragmentActionBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_action_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOINFO: {
          if ("layout/fragment_video_info_0".equals(tag)) {
            return new FragmentVideoInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_info is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns before the lookup, so views[0] is read only when at least one
    // view exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // None of the layouts here is built from several root views, so even a listed layout falls
    // through to null after the tag check; only a missing tag throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag maps to 0, the same "not found" value the layout lookup uses.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Returns null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes are initialised on first access, so these tables are built only the
   * first time a lookup needs them.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_action_bar_0", co.cytero.videoapp.R.layout.fragment_action_bar);
      sKeys.put("layout/fragment_video_info_0", co.cytero.videoapp.R.layout.fragment_video_info);
    }
  }
}
