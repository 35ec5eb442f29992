/*
 * Inflates the shared action bar layout and binds it to a CommonActionBarViewModel taken from the
 * host activity's scope. Configuration changes that reach this fragment are passed to that view
 * model as orientation values, which the layout then observes through LiveData.
 */
package co.cytero.videoapp.ui.fragment.actionbar

import android.arch.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.videoapp.R
import co.cytero.videoapp.databinding.FragmentActionBarBinding
import co.cytero.videoapp.ui.base.BaseFragment

class CommonActionBarFragment : BaseFragment() {
    lateinit var binding: FragmentActionBarBinding
    lateinit var actionBarViewModel: CommonActionBarViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity, so the view model survives this view being recreated and is
        // shared with other fragments of the same activity.
        actionBarViewModel = ViewModelProviders.of(requireActivity()).get(CommonActionBarViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_action_bar, container, false)
        // The fragment's view owns the binding's lifecycle, so LiveData in the layout is observed
        // only while this view lives.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = actionBarViewModel
        return binding.root
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // newConfig is nullable in this override, and a null config leaves the landscape flag as
        // it was.
        newConfig?.run {
            actionBarViewModel.onOrientationChanged(orientation)
        }
    }

}
