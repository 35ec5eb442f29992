/*
 * Butter Knife binding for TutorialActivity. It finds the ViewFlipper and the next and skip views,
 * stores the flipper in mPagesView, and routes debounced clicks to showNextPage and skipTutorial.
 * unbind clears the listeners and references and is allowed only once.
 */
package co.cytero.videoapp;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  private View nextPageView;

  private View skipView;

  public TutorialActivity_ViewBinding(TutorialActivity target) {
    // The decor view is used as the root, so the lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is missing, and its message names the field or method
    // being bound.
    target.mPagesView = Utils.findRequiredViewAsType(source, R.id.pages, "field 'mPagesView'", ViewFlipper.class);
    view = Utils.findRequiredView(source, R.id.next_page, "method 'showNextPage'");
    nextPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNextPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "method 'skipTutorial'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipTutorial();
      }
    });
  }

  @Override
  public void unbind() {
    TutorialActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPagesView = null;

    nextPageView.setOnClickListener(null);
    nextPageView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
