/*
 * Connects LiveEventInactiveFragment's view fields to the views found by id in a source view, and
 * sends pre-order button clicks to target.onPreOrderClick through a debouncing listener. The
 * constructor fills every field, and unbind undoes it by nulling the fields and removing the click
 * listener. unbind works once; a second call throws.
 */
package co.cytero.videoapp.ui.liveevent.inactive;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroButton;
import co.cytero.videoapp.ui.view.CyteroImageView;

public final class LiveEventInactiveFragment_ViewBinding implements Unbinder {
  private LiveEventInactiveFragment target;

  /**
   * Kept so that unbind can remove the click listener after the target's field has been cleared.
   */
  private View mPreOrderButtonView;

  public LiveEventInactiveFragment_ViewBinding(final LiveEventInactiveFragment target,
      View source) {
    this.target = target;

    View view;
    target.mPoster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'mPoster'", CyteroImageView.class);
    target.mEventState = Utils.findRequiredViewAsType(source, R.id.event_state, "field 'mEventState'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", ExpandableTextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mLandFakeActionBar = Utils.findRequiredView(source, R.id.fake_action_bar, "field 'mLandFakeActionBar'");
    // One lookup serves both the field and the click handler, and the description names both for
    // error messages.
    view = Utils.findRequiredView(source, R.id.pre_order_button, "field 'mPreOrder' and method 'onPreOrderClick'");
    target.mPreOrder = Utils.castView(view, R.id.pre_order_button, "field 'mPreOrder'", CyteroButton.class);
    mPreOrderButtonView = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap calls onPreOrderClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPreOrderClick();
      }
    });
    target.mToggleDescription = Utils.findRequiredViewAsType(source, R.id.toggle_description, "field 'mToggleDescription'", ImageView.class);
  }

  @Override
  public void unbind() {
    LiveEventInactiveFragment target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind fails at this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPoster = null;
    target.mEventState = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mSubtitle = null;
    target.mLandFakeActionBar = null;
    target.mPreOrder = null;
    target.mToggleDescription = null;

    // The listener is removed so the button no longer reaches the fragment through its click
    // handler.
    mPreOrderButtonView.setOnClickListener(null);
    mPreOrderButtonView = null;
  }
}
