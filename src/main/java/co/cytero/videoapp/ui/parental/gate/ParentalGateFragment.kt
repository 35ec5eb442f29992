/*
 * Shows a multiplication question with two random factors from 1 to 9 and reports to the host,
 * through ParentalGateListener, whether the user answered it correctly or skipped it.
 * onViewCreated picks or restores the factors, fills in the question and wires the buttons and the
 * answer field, which all lead to checkAnswer or the skip handler. onSaveInstanceState stores the
 * factors and the error text's visibility, so a recreated fragment shows the same question.
 * Separately, onCreateView adds two layout listeners that shrink the container while the soft
 * keyboard is up and slide it by an animated vertical offset.
 */
package co.cytero.videoapp.ui.parental.gate

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.animation.ObjectAnimator
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.view.CyteroEditText
import co.cytero.videoapp.ui.view.CyteroTextView
import co.cytero.videoapp.util.ActivityUtil
import co.cytero.videoapp.util.isKeyboardVisible
import co.cytero.videoapp.util.resizeViewForKeyboard
import java.util.Random

class ParentalGateFragment : Fragment() {

    /**
     * Bundle keys shared by onSaveInstanceState and onViewCreated, so both must use the same
     * strings.
     */
    private val FIRST_NUMBER_KEY = "FIRST_NUMBER_KEY"
    private val SECOND_NUMBER_KEY = "SECOND_NUMBER_KEY"
    private val VISIBLE_ERROR_KEY = "VISIBLE_ERROR_KEY"
    /**
     * Parses the typed answer and treats empty or non-numeric input as 0, which can never match
     * because both factors are at least 1. With factors 3 and 7, only "21" counts: the field is
     * cleared, the keyboard is hidden and the host gets onCompleted with true. Any other input
     * shows the error text. Returns whether the answer was right, so callers can decide whether to
     * consume the event.
     */
    private val checkAnswer: () -> Boolean = {
        val mathResult = view!!.findViewById<CyteroEditText>(R.id.challengeResult).text?.toString()?.toIntOrNull() ?: 0
        val correct = firstNumber * secondNumber == mathResult
        if (correct) {
            with(view!!.findViewById<CyteroEditText>(R.id.challengeResult)) {
                setText("")
                this@ParentalGateFragment.view?.context?.let {
                    // The listener is taken from the view's context, so the host activity must
                    // implement ParentalGateListener or nothing is reported.
                    ActivityUtil.hideSoftKeyboard(activity, this)
                    (it as? ParentalGateListener)?.onCompleted(it, true)
                }
            }
        } else {
            view!!.findViewById<CyteroTextView>(R.id.errorText).visibility = View.VISIBLE
        }
        correct
    }

    private var firstNumber = 0
    private var secondNumber = 0

    /**
     * Loads the requested transition and passes its events to the host if the host is an
     * AnimationListener. If loading throws, for example when no animation resource was requested,
     * the default animation is used.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return try {
            AnimationUtils.loadAnimation(activity as Context, nextAnim).apply {
                setAnimationListener(context as? Animation.AnimationListener)
            }
        } catch (e: Exception) {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_parental_gate, container, false)
        // Listens for keyboard closing or opening
        view.viewTreeObserver.addOnGlobalLayoutListener {
            if (view.isKeyboardVisible()) {
                view.findViewById<ConstraintLayout>(R.id.parentalGateContainer).layoutParams.height =
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            } else {
                view.findViewById<ConstraintLayout>(R.id.parentalGateContainer).layoutParams.height =
                    ConstraintLayout.LayoutParams.MATCH_PARENT
            }
            view.findViewById<ConstraintLayout>(R.id.parentalGateContainer).requestLayout()
        }
        // Listens to height change based on INTRODUCING a keyboard for the first time
        view.findViewById<ConstraintLayout>(R.id.parentalGateContainer)
                .addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->

                    if (v.layoutParams.height == ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                        v.resizeViewForKeyboard { shiftDistance ->
                            ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, v.translationY, shiftDistance).start()
                        }
                        // Listens to case where keyboard was previously used
                    } else if (v.layoutParams.height == ConstraintLayout.LayoutParams.MATCH_PARENT) {
                        ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, v.translationY, 0f).start()
                    }
                }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState == null) {
            val random = Random()
            // nextInt(9) returns 0 to 8, so each factor is 1 to 9.
            firstNumber = random.nextInt(9) + 1
            secondNumber = random.nextInt(9) + 1
        } else {
            firstNumber = savedInstanceState.getInt(FIRST_NUMBER_KEY)
            secondNumber = savedInstanceState.getInt(SECOND_NUMBER_KEY)
            this.view!!.findViewById<CyteroTextView>(R.id.errorText).visibility = savedInstanceState.getInt(VISIBLE_ERROR_KEY, View.INVISIBLE)
        }
        this.view!!.findViewById<CyteroTextView>(R.id.challengeText).text =
            getString(R.string.parental_gate_equation_a_x_b, firstNumber, secondNumber)
        // Skipping reports onCompleted with false to the host and clears the field without
        // checking the answer.
        this.view!!.findViewById<CyteroButton>(R.id.skipButton).setOnClickListener {
            with(this.view!!.findViewById<CyteroEditText>(R.id.challengeResult)) {
                clearFocus()
                ActivityUtil.hideSoftKeyboard(activity, this)
                (this@ParentalGateFragment.context as? ParentalGateListener)?.onCompleted(it.context, false)
                setText("")
            }
        }
        // Consumes the "done" action only when the answer is wrong and the screen is in portrait
        this.view!!.findViewById<CyteroEditText>(R.id.challengeResult).setOnEditorActionListener { _, id, _ ->
            id == EditorInfo.IME_ACTION_DONE && !checkAnswer() && !isLandscape()
        }

        this.view!!.findViewById<CyteroButton>(R.id.nextButton).setOnClickListener {
            checkAnswer()
        }

        // Touches on the placeholder are passed to the answer field, so the answer field handles
        // them as its own.
        this.view!!.findViewById<CyteroEditText>(R.id.placeholderText).setOnTouchListener { _, event ->
            this.view!!.findViewById<CyteroEditText>(R.id.challengeResult).onTouchEvent(event)
        }
    }

    private fun isLandscape(): Boolean = Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(FIRST_NUMBER_KEY, firstNumber)
        outState.putInt(SECOND_NUMBER_KEY, secondNumber)
        outState.putInt(VISIBLE_ERROR_KEY, view!!.findViewById<CyteroTextView>(R.id.errorText).visibility)
        super.onSaveInstanceState(outState)
    }

}
