/*
 * Concrete binding that looks up each view by id in the root and hands them all to the base
 * constructor.
 */
package co.cytero.videoapp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import co.cytero.videoapp.R;

public class FragmentVideoInfoBindingImpl extends FragmentVideoInfoBinding {

  public FragmentVideoInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
    // An id missing from the inflated layout leaves that field null.
    super(bindingComponent, root, 0,
        root.findViewById(R.id.progress),
        root.findViewById(R.id.thumbnail),
        root.findViewById(R.id.title),
        root.findViewById(R.id.time_ago),
        root.findViewById(R.id.details),
        root.findViewById(R.id.description));
    root.setTag(null);
  }

  @Override
  protected void executeBindings() {
    // The layout has no binding expressions.
  }
}
