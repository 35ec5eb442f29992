/*
 * Runs the edit-details form as the view half of a presenter pair. It wires the name fields,
 * gender spinner, date label and save button to IEditDetailsPresenter calls. The presenter answers
 * through IEditDetailsView's refresh, error and done methods. Gender and date never travel with
 * save: they reach the presenter as they are picked, while the names are read from the fields only
 * when save is pressed. The embedded argument decides the close path: finishing the host activity
 * or dismissing the dialog.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredDialogFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.util.ActivityUtil

import java.util.Calendar

/**
 * Edits name, gender and birth date. Shown as a dialog from the profile, or embedded in
 * EditDetailsActivity, which it then tints and finishes when saved.
 */
class EditDetailsFragment : BasePresenteredDialogFragment<MainRouter, IEditDetailsPresenter>(), IEditDetailsView {

    private lateinit var mFirstName: EditText
    private lateinit var mLastName: EditText
    private lateinit var mGender: TextView
    private lateinit var mGenderSpinner: Spinner
    private lateinit var mDateOfBirth: TextView
    private lateinit var mError: TextView

    /**
     * False when there are no arguments, as after the no-argument newInstance, so that instance
     * behaves as a dialog.
     */
    private val embedded get() = arguments?.getBoolean(KEY_EMBEDDED) == true

    override fun createPresenter(): IEditDetailsPresenter = EditDetailsPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_edit_details, container, false)
        mFirstName = view.findViewById(R.id.et_first_name)
        mLastName = view.findViewById(R.id.et_last_name)
        mGender = view.findViewById(R.id.tv_gender)
        mGenderSpinner = view.findViewById(R.id.spinner_gender)
        mDateOfBirth = view.findViewById(R.id.tv_date_of_birth)
        mError = view.findViewById(R.id.tv_error)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = GendersArrayAdapter(view.context)
        mGenderSpinner.adapter = adapter
        super.onViewCreated(view, savedInstanceState)
        mGenderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The spinner row index is also the index into adapter.genders, the same ordinal
                // positions that refreshGender passes back.
                presenter.onGenderSelected(adapter.genders[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        mDateOfBirth.setOnClickListener { presenter.onDateChangeClicked() }
        view.findViewById<View>(R.id.btn_save).setOnClickListener {
            ActivityUtil.hideSoftKeyboard(activity, view.findFocus())
            // The keyboard is closed before the presenter reacts. The names go as typed,
            // untrimmed. Gender and date are left out because the presenter was told them as they
            // were picked.
            presenter.onSaveClicked(mFirstName.text.toString(), mLastName.text.toString())
        }
        if (embedded) {
            // The non-null assertion holds here because embedded is true only when arguments
            // exist.
            activity?.window?.statusBarColor = arguments!!.getInt(KEY_STATUS_BAR_COLOR)
        }
    }

    /**
     * Null before the view exists or after it is gone.
     */
    override fun getLoadingProgressView(): View? = view?.findViewById(R.id.progress)

    override fun refreshUserName(firstName: String?, lastName: String?) {
        mFirstName.setText(firstName)
        mLastName.setText(lastName)
    }

    override fun refreshDateOfBirth(dateOfBirth: String?) {
        // A null date shows the not-set text rather than an empty label.
        mDateOfBirth.text = dateOfBirth ?: getString(R.string.profile_not_set)
    }

    override fun refreshGender(name: String?, position: Int?) {
        mGender.text = name ?: getString(R.string.profile_not_set)
        // Moves the spinner only when it shows a different row; a null position leaves it alone.
        // For example, position 1 while row 1 is already selected does nothing.
        position?.takeIf { it != mGenderSpinner.selectedItemPosition }?.let { mGenderSpinner.setSelection(it) }
    }

    override fun showDatePicker(date: Calendar) {
        // The picker opens at the given date and reports back in the same zero-based month form;
        // e.g. a Calendar of 5 March 1990 opens at 1990, 2, 5.
        DatePickerDialog(requireContext(), { _, year, month, dayOfMonth -> presenter.onDateSelected(year, month, dayOfMonth) },
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun clearError() {
        mError.text = ""
    }

    override fun showError(errorMessage: String) {
        mError.text = errorMessage
    }

    override fun showSuccess() {
        AlertHelper.toast(context, R.string.profile_details_saved)
    }

    override fun onDataSaved() {
        // When embedded, the host activity closes with the form; otherwise only this dialog
        // closes.
        if (embedded) activity?.finish() else dismiss()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Reports the screen each time it becomes visible, not just the first time.
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PROFILE_EDIT_DETAILS))
        }
    }

    companion object {
        private const val KEY_EMBEDDED = "KEY_EMBEDDED"
        private const val KEY_STATUS_BAR_COLOR = "KEY_STATUS_BAR_COLOR"

        /**
         * No arguments: shown as a dialog, status bar left alone.
         */
        @JvmStatic
        fun newInstance() = EditDetailsFragment()

        /**
         * embedded: added to an activity's container; statusBarColor then tints the status bar.
         */
        @JvmStatic
        fun newInstance(embedded: Boolean, statusBarColor: Int) = EditDetailsFragment().apply {
            // statusBarColor is stored even when embedded is false, but it is read only when
            // embedded is true.
            arguments = Bundle().apply {
                putBoolean(KEY_EMBEDDED, embedded)
                putInt(KEY_STATUS_BAR_COLOR, statusBarColor)
            }
        }
    }
}
