/*
 * Wires a MovieDetailsInfoBlockViewHolder to its views. The constructor looks up each view by id
 * in the given root and stores it in the holder's field. unbind clears those fields and the link
 * to the holder. Binding happens once per root on the UI thread, and unbind may be called only
 * once after it.
 */
package co.cytero.tvapp.ui.details;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

public class MovieDetailsInfoBlockViewHolder_ViewBinding implements Unbinder {
  private MovieDetailsInfoBlockViewHolder target;

  @UiThread
  public MovieDetailsInfoBlockViewHolder_ViewBinding(MovieDetailsInfoBlockViewHolder target, View source) {
    this.target = target;

    // Each lookup throws at once if the id is missing from the layout or the view has another
    // type; the quoted field name goes into that error message.
    target.mBtnPlay = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'mBtnPlay'", Button.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mDescription'", TextView.class);
    target.mStarring = Utils.findRequiredViewAsType(source, R.id.tv_star, "field 'mStarring'", TextView.class);
    target.mStarringLabel = Utils.findRequiredViewAsType(source, R.id.lb_star, "field 'mStarringLabel'", TextView.class);
    target.mDirectedBy = Utils.findRequiredViewAsType(source, R.id.tv_director, "field 'mDirectedBy'", TextView.class);
    target.mDirectedByLabel = Utils.findRequiredViewAsType(source, R.id.lb_director, "field 'mDirectedByLabel'", TextView.class);
    target.mCreatedBy = Utils.findRequiredViewAsType(source, R.id.tv_creator, "field 'mCreatedBy'", TextView.class);
    target.mCreatedByLabel = Utils.findRequiredViewAsType(source, R.id.lb_creator, "field 'mCreatedByLabel'", TextView.class);
    target.mGenre = Utils.findRequiredViewAsType(source, R.id.tv_genre, "field 'mGenre'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mDuration'", TextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.tv_rating, "field 'mRating'", TextView.class);
    // The rating cell is kept as a plain View, with no type check.
    target.mRatingCell = Utils.findRequiredView(source, R.id.rating_cell, "field 'mRatingCell'");
    target.mPoster = Utils.findRequiredViewAsType(source, R.id.poster_iv, "field 'mPoster'", CyteroImageView.class);
    target.mYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'mYear'", TextView.class);
  }

  @Override
  public void unbind() {
    MovieDetailsInfoBlockViewHolder target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder drop its views, so it keeps no stale layout alive.
    target.mBtnPlay = null;
    target.mName = null;
    target.mDescription = null;
    target.mStarring = null;
    target.mStarringLabel = null;
    target.mDirectedBy = null;
    target.mDirectedByLabel = null;
    target.mCreatedBy = null;
    target.mCreatedByLabel = null;
    target.mGenre = null;
    target.mDuration = null;
    target.mRating = null;
    target.mRatingCell = null;
    target.mPoster = null;
    target.mYear = null;
  }
}
