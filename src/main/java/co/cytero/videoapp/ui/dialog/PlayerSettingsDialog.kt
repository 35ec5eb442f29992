/*
 * Builds a player settings dialog with three blocks: whether comments are shown, which
 * closed-caption track is used, and which video quality plays. Each block comes from the same
 * layout, with a title and a RadioGroup of buttons added in code; each button's tag holds the
 * value that a choice applies. Choices go to Prefs, ClosedCaptionsManager or the host
 * MainActivity's PlaybackManager. The caption list is rebuilt on each subtitles emission, which is
 * held in compositeDisposable and cleared on dismiss and view destruction. The quality list is
 * rebuilt by onPrepared.
 */
package co.cytero.videoapp.ui.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import co.cytero.common.utils.Prefs
import co.cytero.core.util.DPLog
import co.cytero.core.util.hideSystemUiForOnActivityCreated
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.PlayerUtil
import com.google.android.exoplayer2.Format
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class PlayerSettingsDialog: DialogFragment() {

    /**
     * Filled only by the inject call in onViewCreated, so the caption code must not use it before
     * that point.
     */
    @Inject lateinit var closedCaptionsManager: ClosedCaptionsManager

    private lateinit var qualityBlock: View
    private lateinit var qualityGroup: RadioGroup
    private lateinit var commentsGroup: RadioGroup
    private lateinit var ccGroup: RadioGroup
    private lateinit var ccBlock: View
    private lateinit var commentsBlock: View

    /**
     * Recreated every time initQualityAuto runs, so this always points at the auto button
     * currently in qualityGroup.
     */
    private var autoRadioButton: RadioButton? = null

    /**
     * Snapshot that the quality listener indexes into; it must stay the same list that the current
     * buttons were built from.
     */
    private var qualities: List<Format>? = null
    private var selectedQuality: Format? = null
    /**
     * Together with selectedQuality, decides whether initQualities may skip a rebuild.
     */
    private var isInit = false

    val compositeDisposable = CompositeDisposable()

    // tag of a quality button is its index in qualities; the auto button has no tag
    private val qualityCheckedChangeListener: (RadioGroup, Int) -> Unit = { group, checkedId: Int ->
        val buttonTag: Any? = group.findViewById<View>(checkedId).tag
        val qualityIndex: Int? = if (buttonTag is Int) buttonTag else null
        val activity = activity as? MainActivity
        val playbackManager = activity?.playbackManager
        if (qualities != null) {
            // A tag of 2 selects qualities[2], the third format, with auto off; the untagged auto
            // button passes the first format with the auto flag set.
            if (qualityIndex != null) {
                playbackManager?.selectQuality(qualities!![qualityIndex], false)
            } else {
                playbackManager?.selectQuality(qualities!!.first(), true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PlayerSettingDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_player_settings, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called before the window background is set, with the host activity passed in.
        dialog?.hideSystemUiForOnActivityCreated(activity)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.findViewById<View>(R.id.close).setOnClickListener { dismiss() }

        CyteroApplication.getInstance().appComponent.inject(this)

        initComments()
        initCC()
        initQuality()
    }

    private fun initComments() {
        // view!! means the init methods may only run once onCreateView has returned a view, as
        // they do from onViewCreated.
        commentsBlock = view!!.findViewById(R.id.comments_block)

        val momentsTitle = commentsBlock.findViewById<TextView>(R.id.groups_name)
        momentsTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(momentsTitle.context, R.drawable.ic_comment), null,  null, null)
        momentsTitle.setText(R.string.player_settings_comments)

        commentsGroup = commentsBlock.findViewById(R.id.group)

        // Must follow the commentsBlock assignment, because setCommentsVisibility reads that
        // lateinit field; onConfigurationChanged relies on the same.
        setCommentsVisibility()

        // The Boolean tags are what the listener casts back at the cast below.
        val commentsOn = addRadioButton(layoutInflater, commentsGroup, true, "ON")
        val commentsOff = addRadioButton(layoutInflater, commentsGroup, false, "OFF")

        // The initial check is made before the listener is attached, so opening the dialog writes
        // nothing to Prefs.
        if (AppSettings.isMomentsEnabled()) commentsOn.isChecked = true else commentsOff.isChecked = true

        commentsGroup.setOnCheckedChangeListener { group, checkedId ->
            val radioButton: RadioButton? = group.findViewById(checkedId)

            // isPressed passes only changes made by a touch, so checks set in code are not saved
            // as a user choice.
            if (radioButton != null && radioButton.isPressed) {
                val enabled = radioButton.tag as Boolean
                Prefs.set(Prefs.Keys.MomentsEnabled, enabled)
                DPLog.d("Show comments setting was changed for the session to $enabled")
            }
        }
    }

    private fun initCC() {
        ccBlock = view!!.findViewById(R.id.cc_block)

        val ccTitle = ccBlock.findViewById<TextView>(R.id.groups_name)
        ccTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(ccTitle.context, R.drawable.ic_closed_caption), null,  null, null)
        ccTitle.setText(R.string.player_settings_closed_captions)

        ccGroup = ccBlock.findViewById(R.id.group)

        // The host must be a MainActivity, or this cast throws; emissions are moved to the main
        // thread because the handler changes views.
        compositeDisposable.add((activity as MainActivity).getPlaybackManager().onSubtitlesChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { subtitles ->

                    ccBlock.visibility = if (subtitles.size == 0) View.GONE else View.VISIBLE

                    // On an empty list the block is hidden and its old buttons are left in place.
                    if (subtitles.isNotEmpty()) {
                        // Clearing first keeps repeated emissions from stacking duplicate buttons.
                        ccGroup.removeAllViews()
                        val suitableSubtitles = closedCaptionsManager.getSuitableSubtitles(subtitles)

                        // With this tag, choosing off calls changeCCSettings with id "OFF" and a
                        // null language.
                        val offUI = addRadioButton(layoutInflater, ccGroup, SubtitlesSetting(null, "OFF"), context?.getString(R.string.player_settings_closed_captions_off))

                        for (sub in subtitles) {
                            // Keeps at most two characters of the language: "eng" becomes "en",
                            // "en" stays "en", and a null language stays null.
                            val uiLanguage = sub.format.language?.substring(0, if (sub.format.language.length > 2) 2 else sub.format.language.length)
                            val ui = addRadioButton(layoutInflater, ccGroup, SubtitlesSetting(uiLanguage, sub.format.id), sub.format.id)

                            if (sub == suitableSubtitles) {
                                ui.isChecked = true
                            }
                        }

                        // If no suitable track was found, the off button is checked instead of a
                        // track.
                        if (suitableSubtitles == null)
                            offUI.isChecked = true
                    }
                })

        // Checks made by the subscription carry no press, so rebuilding the list never calls
        // changeCCSettings.
        ccGroup.setOnCheckedChangeListener { group, checkedId ->
            val v: RadioButton? = group.findViewById(checkedId)

            if (v != null && v.isPressed) {
                val setting: SubtitlesSetting = v.tag as SubtitlesSetting
                closedCaptionsManager.changeCCSettings(setting.id, setting.lang)
                DPLog.d("Subtitles were changed to $setting")
            }
        }
    }

    private fun initQuality() {
        qualityBlock = view!!.findViewById(R.id.quality_block)
        qualityBlock.visibility = View.VISIBLE

        val qualityTitle = qualityBlock.findViewById<TextView>(R.id.groups_name)
        qualityTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(qualityTitle.context, R.drawable.ic_gear), null, null, null)
        qualityTitle.setText(R.string.quality)

        qualityGroup = qualityBlock.findViewById(R.id.group)

        // avoid intermediate listeners while building UI
        qualityGroup.setOnCheckedChangeListener(null)

        // Adds the auto button first; initQualities may then clear the group and add it again.
        initQualityAuto()

        initQualities()

        // Attached only after the build, so the checks made by initQualities do not trigger
        // selectQuality.
        qualityGroup.setOnCheckedChangeListener(qualityCheckedChangeListener)
    }

    private fun initQualityAuto() {
        // The null tag is what makes the listener treat this button as auto.
        autoRadioButton = addRadioButton(layoutInflater, qualityGroup, null, getString(R.string.auto))
        autoRadioButton?.isChecked = false
        // Left disabled until initQualities has quality data to back it.
        autoRadioButton?.isEnabled = false

    }

    private fun initQualities() {
        val activity: MainActivity? = activity as? MainActivity
        val playbackManager: PlaybackManager? = activity?.playbackManager
        var qualities: List<Format>? = playbackManager?.getQualities()
        // A height of 0 is handled below as auto.
        val selectedHeight: Int? = playbackManager?.getSelectedQuality()
        var selectedFormat = findQuality(selectedHeight, qualities)

        // The group is rebuilt only when the selected format differs or the UI isn't built yet.
        // onPrepared clears isInit to force a rebuild for a new item.
        if (selectedQuality == selectedFormat && isInit) {
            return // no need to reconfigure UI
        }

        // rebuild UI and save qualities
        qualityGroup.removeAllViews()
        initQualityAuto()

        // Storing the list here keeps the listener's indices in step with the buttons about to be
        // created.
        isInit = true
        this.qualities = qualities
        selectedQuality = selectedFormat
        autoRadioButton?.isEnabled = true

        qualities?.forEachIndexed { i, quality ->
            val uiHeight = getString(R.string.n_p, quality.height)
            // The index i is the tag the listener reads back.
            val ui = addRadioButton(layoutInflater, qualityGroup, i, uiHeight)
            ui.isAllCaps = false
            // For example, with heights [1080, 720, 480] and a selected height of 720, only the
            // 720 button is checked; with a height of 0, no fixed height is checked.
            if (quality == selectedFormat && (selectedHeight == null || selectedHeight != 0)) {
                ui.isChecked = true
            }
        }

        // Auto is checked when no format matched or when the selected height is 0.
        if (selectedFormat == null || (selectedHeight != null && selectedHeight == 0)) {
            autoRadioButton?.isChecked = true
        }
    }

    private fun findQuality(height: Int?, qualities: List<Format>?): Format? {
        return PlayerUtil.findQuality(height, qualities)
    }

    /**
     * Intended to be called from outside for a new item; it needs the view already built, since
     * qualityGroup is lateinit.
     */
    fun onPrepared() {
        // avoid intermediate listeners while building UI
        qualityGroup.setOnCheckedChangeListener(null)
        // Clearing isInit makes initQualities rebuild even if the selected format is unchanged.
        isInit = false
        initQualities()
        qualityGroup.setOnCheckedChangeListener(qualityCheckedChangeListener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rotation changes whether comments can be shown.
        setCommentsVisibility()
    }

    private fun setCommentsVisibility() {
        // Comments are offered only when moments are allowed and the screen is in landscape.
        val visible = if (AppSettings.isMomentsAllowed() && isLandscape()) View.VISIBLE else View.GONE
        commentsBlock.visibility = visible
    }

    private fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (parentFragment as? DialogInterface.OnDismissListener)?.onDismiss(dialog)

        DPLog.d("PlayerSettingsDialog dismissed")
    }

    override fun dismiss() {
        // The subtitle subscription is dropped before the dialog closes, so it stops rebuilding
        // views.
        compositeDisposable.clear()
        super.dismiss()
    }

    override fun onDestroyView() {
        // Also cleared here, as a dialog closed by back, an outside tap or its host's end does not
        // pass through dismiss().
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Util function for dynamic adding radio buttons to [RadioGroup].
     */
    private fun addRadioButton(inflater: LayoutInflater, radioGroup: RadioGroup, tag: Any?, value: String?): RadioButton {
        // Inflated without a parent, so the layout params only exist after addView; that is why
        // the width is set afterwards.
        val radioButton = inflater.inflate(R.layout.item_player_settings_radio_button, null) as RadioButton
        radioButton.tag = tag
        radioButton.text = value
        radioGroup.addView(radioButton)
        val layoutParams = radioButton.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return radioButton
    }

    /**
     * A data class so that tags compare and print by value; the listener unpacks id and lang from
     * it.
     */
    data class SubtitlesSetting(val lang: String? = null, val id: String? = null)
}
