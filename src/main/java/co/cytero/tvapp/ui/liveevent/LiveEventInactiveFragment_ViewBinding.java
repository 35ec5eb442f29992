/*
 * Binds a live-event fragment's poster, state, title, description, subtitle and pre-order button
 * from a source view into the fragment's fields, and routes taps on the pre-order button to the
 * fragment's onPreOrderClick. The constructor does every lookup at once and throws if a required
 * view is missing or has the wrong type. unbind clears the fields and detaches the click listener,
 * and it can run only once per binding.
 */
package co.cytero.tvapp.ui.liveevent;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroButton;
import co.cytero.videoapp.ui.view.CyteroImageView;

public final class LiveEventInactiveFragment_ViewBinding implements Unbinder {
  private LiveEventInactiveFragment target;

  private View view2131362496;

  public LiveEventInactiveFragment_ViewBinding(final LiveEventInactiveFragment target,
      View source) {
    this.target = target;

    View view;
    target.mPoster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'mPoster'", CyteroImageView.class);
    target.mEventState = Utils.findRequiredViewAsType(source, R.id.event_state, "field 'mEventState'", TextView.class);
    // The title is looked up with the id from tv.belsario.R, not the app's R, so the layout must use
    // that id or the lookup throws.
    target.mTitle = Utils.findRequiredViewAsType(source, tv.belsario.R.id.title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    // The button is looked up once. It is cast into the fragment's field and also kept in a field
    // of its own, so unbind can remove its listener after the fragment's field has been cleared.
    view = Utils.findRequiredView(source, R.id.pre_order_button, "field 'mPreOrder' and method 'onPreOrderClick'");
    target.mPreOrder = Utils.castView(view, R.id.pre_order_button, "field 'mPreOrder'", CyteroButton.class);
    view2131362496 = view;
    // The debouncing listener drops repeat taps that arrive before the first one is handled, so
    // one double tap does not fire onPreOrderClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreOrderClick();
      }
    });
  }

  @Override
  public void unbind() {
    LiveEventInactiveFragment target = this.target;
    // A second call throws rather than silently succeeding, because the first call nulls target
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPoster = null;
    target.mEventState = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mSubtitle = null;
    target.mPreOrder = null;

    view2131362496.setOnClickListener(null);
    view2131362496 = null;
  }
}
