/*
 * Abstract binding base that keeps the view model in mViewModel and returns it from getViewModel.
 * The subclass decides how setting the model updates the views.
 */
package co.cytero.videoapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import co.cytero.videoapp.ui.fragment.actionbar.CommonActionBarViewModel;

/**
 * Binding of fragment_action_bar with its one variable, viewModel.
 */
public abstract class FragmentActionBarBinding extends ViewDataBinding {
  /**
   * Only the subclass setter writes this field, so it is null until the first set.
   */
  protected CommonActionBarViewModel mViewModel;

  protected FragmentActionBarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  public abstract void setViewModel(CommonActionBarViewModel viewModel);

  public CommonActionBarViewModel getViewModel() {
    return mViewModel;
  }
}
