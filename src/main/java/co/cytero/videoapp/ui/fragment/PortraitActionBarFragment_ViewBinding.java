/*
 * Connects the fragment's fields to views found by id in the inflated layout and routes the open
 * and close search buttons to onOpenSearchClick and onCloseSearchClick through debouncing click
 * listeners. The base binding runs first, so inherited fields are set before these. unbind
 * reverses the work: it nulls every field set here, detaches both click listeners and then calls
 * the base unbind; a second unbind throws IllegalStateException.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class PortraitActionBarFragment_ViewBinding extends BaseActionBarFragment_ViewBinding {
  private PortraitActionBarFragment target;

  /**
   * The two button views are kept so unbind can still detach their listeners after the fragment's
   * fields are nulled.
   */
  private View viewOpenSearch;

  private View viewCloseSearch;

  public PortraitActionBarFragment_ViewBinding(final PortraitActionBarFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mChannelTitleContainer = Utils.findRequiredView(source, R.id.channel_title_container, "field 'mChannelTitleContainer'");
    target.mChannelTitleView = Utils.findRequiredViewAsType(source, R.id.channel_title, "field 'mChannelTitleView'", TextView.class);
    target.rightButtons = Utils.findRequiredView(source, R.id.right_buttons, "field 'rightButtons'");
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mCloseButton'", AppCompatImageView.class);
    // findRequiredView throws with a message naming the field and method if the id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.btn_search_open, "field 'mOpenSearchButton' and method 'onOpenSearchClick'");
    target.mOpenSearchButton = Utils.castView(view, R.id.btn_search_open, "field 'mOpenSearchButton'", ImageButton.class);
    viewOpenSearch = view;
    // The debouncing listener drops repeat clicks arriving in quick succession, so one tap opens
    // search once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOpenSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search_close, "field 'mCloseSearchButton' and method 'onCloseSearchClick'");
    target.mCloseSearchButton = view;
    viewCloseSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseSearchClick();
      }
    });
    target.mSearchContainer = Utils.findRequiredView(source, R.id.search_container, "field 'mSearchContainer'");
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'mSearchEditText'", EditText.class);
    target.mSearchTabs = Utils.findRequiredViewAsType(source, R.id.search_tabs, "field 'mSearchTabs'", RadioGroup.class);
    target.mSearchProgressView = Utils.findRequiredView(source, R.id.search_progress, "field 'mSearchProgressView'");
    target.mLogoView = Utils.findRequiredView(source, R.id.logo, "field 'mLogoView'");
  }

  @Override
  public void unbind() {
    PortraitActionBarFragment target = this.target;
    // target doubles as the bound flag: it is cleared before the fields, so a repeated call fails
    // fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChannelTitleContainer = null;
    target.mChannelTitleView = null;
    target.rightButtons = null;
    target.mCloseButton = null;
    target.mOpenSearchButton = null;
    target.mCloseSearchButton = null;
    target.mSearchContainer = null;
    target.mSearchEditText = null;
    target.mSearchTabs = null;
    target.mSearchProgressView = null;
    target.mLogoView = null;

    viewOpenSearch.setOnClickListener(null);
    viewOpenSearch = null;
    viewCloseSearch.setOnClickListener(null);
    viewCloseSearch = null;

    super.unbind();
  }
}
