/*
 * Concrete binding for the action bar layout. Setting the view model stores it and requests a
 * rebind, and the rebind does no work on the views.
 */
package co.cytero.videoapp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import co.cytero.videoapp.ui.fragment.actionbar.CommonActionBarViewModel;

public class FragmentActionBarBindingImpl extends FragmentActionBarBinding {

  public FragmentActionBarBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // The layout tag only identified the layout for the mapper.
    root.setTag(null);
  }

  @Override
  public void setViewModel(CommonActionBarViewModel viewModel) {
    mViewModel = viewModel;
    // This schedules executeBindings, which is empty here.
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // The layout has no binding expressions.
  }
}
