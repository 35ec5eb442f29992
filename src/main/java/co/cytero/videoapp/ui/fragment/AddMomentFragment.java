/*
 * Screen for tagging a moment in a video. It receives a video id, a title, a time marker and a
 * captured frame path as arguments, shows the frame scaled to the preview width, and lets the user
 * type a tag or append preset hashtags. Save stays disabled until the tag field has text. Saving
 * hides the keyboard, shows progress and sends the video id, the current user id, the time marker
 * and the tag to the data repository; on success the screen closes, and on failure a toast is
 * shown. The keyboard opens on resume and closes on pause.
 */
package co.cytero.videoapp.ui.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.response.IdResponse;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.util.TrimInputFilter;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.util.ActivityUtil;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

public class AddMomentFragment extends BaseMomentFragment {
    private static final String ARG_VIDEO_UID = "video_uid";
    private static final String ARG_VIDEO_TITLE = "video_title";
    private static final String ARG_TIME_MARKER = "time_marker";

    private String mVideoUid;
    private String mVideoTitle;
    private long mTimeMarker;

    @Inject
    public IDataRepository mDataRepository;

    @BindView(R.id.hashtag_love)
    protected Button mLoveHashtagButton;
    @BindView(R.id.hashtag_wtf)
    protected Button mWtfHashtagButton;
    @BindView(R.id.hashtag_omg)
    protected Button mOmgHashtagButton;
    @BindView(R.id.hashtag_lol)
    protected Button mLolHashtagButton;

    @BindView(R.id.tag)
    protected EditText mTagText;
    @BindView(R.id.btn_save_moment)
    protected ImageButton mSaveButton;
    @BindView(R.id.close)
    protected ImageButton mCloseButton;

    public AddMomentFragment() {
    }

    /**
     * onCreate reads the arguments back under the same keys.
     */
    public static AddMomentFragment newInstance(String videoUid, String videoTitle, long timeMarker, String frameFilePath) {
        // The base class builds the bundle from the frame path, and this class adds its own three
        // values to it.
        Bundle args = createArgs(frameFilePath);
        args.putString(ARG_VIDEO_UID, videoUid);
        args.putString(ARG_VIDEO_TITLE, videoTitle);
        args.putLong(ARG_TIME_MARKER, timeMarker);

        AddMomentFragment fragment = new AddMomentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, before saveMoment can use mDataRepository.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        Bundle args = getArguments();
        mVideoUid = args.getString(ARG_VIDEO_UID);
        mVideoTitle = args.getString(ARG_VIDEO_TITLE);
        mTimeMarker = args.getLong(ARG_TIME_MARKER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_moment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted so that it runs after layout, when the preview's measured width is known.
        mMomentPreview.post(() -> {
            if (mFrameFilePath != null) {
                Glide.with(getContext()).load(mFrameFilePath).into(mMomentPreview);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the frame's pixel size without loading the bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mFrameFilePath, options);
                DPLog.d("Frame size: %s x %s", options.outWidth, options.outHeight);
                DPLog.d("Preview size: %s x %s", mMomentPreview.getMeasuredWidth(), mMomentPreview.getMeasuredHeight());
                // Keeps the frame's aspect ratio at the preview's width. For example, a 1920x1080
                // frame in a 720-wide preview gives 720*1080/1920 = 405; multiplying before
                // dividing keeps integer precision.
                int previewH = (mMomentPreview.getMeasuredWidth() * options.outHeight / options.outWidth);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mMomentPreview.getMeasuredWidth(), previewH);
                mMomentPreview.setLayoutParams(layoutParams);
            }
        });

        setupFields();
        setupEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tag field takes the keyboard each time the screen resumes.
        ActivityUtil.showSoftKeyboardNow(getActivity(), mTagText);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtil.hideSoftKeyboard(getActivity(), mTagText);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setupFields() {
        updateMaxLines(mLoveHashtagButton);
        updateMaxLines(mWtfHashtagButton);
        updateMaxLines(mOmgHashtagButton);
        updateMaxLines(mLolHashtagButton);
    }

    /**
     * A label with a space may wrap onto two lines, while a single word is held to one line; for
     * example, "so cute" splits into two words and gets two lines.
     */
    private void updateMaxLines(Button button) {
        String text = button.getText().toString();
        String[] words = text.split(" ");
        if(words.length > 1) {
            button.setMaxLines(2);
        } else {
            button.setMaxLines(1);
        }
    }

    private void setupEvents() {
        mLoveHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_love)));
        mWtfHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_wtf)));
        mOmgHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_omg)));
        mLolHashtagButton.setOnClickListener(new HashTagClickListener(getString(R.string.hashtag_lol)));

        mSaveButton.setOnClickListener(v -> saveMoment());
        mSaveButton.setEnabled(false);
        mTagText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only while the field is non-empty; it starts disabled.
                mSaveButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCloseButton.setOnClickListener(v -> dismiss());

        // setFilters replaces any filters set by the layout, leaving only TrimInputFilter.
        mTagText.setFilters(new InputFilter[] { new TrimInputFilter() });
    }

    private void saveMoment() {
        ActivityUtil.hideSoftKeyboard(getActivity(), mTagText);
        showLoadingProgress();
        // The user id is read from the session at the moment of saving, not when the screen opens.
        final String userId = Session.getInstance().getUserId();
        final String momentTitle = ViewUtil.getText(mTagText);
        Observable<IdResponse> observable = mDataRepository.addMoment(mVideoUid, userId, mTimeMarker, momentTitle).toObservable();
        Disposable disposable = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    hideLoadingProgress();
                    dismiss();
                }, error -> {
                    hideLoadingProgress();
                    // On failure the screen stays open with the typed tag still in place, so the
                    // user can save again.
                    AlertHelper.toast(this, R.string.error_adding_moment);
                });
        disposeOnDismiss(disposable);
    }

    /**
     * Appends one fixed hashtag to whatever is already typed in the tag field.
     */
    private class HashTagClickListener implements View.OnClickListener {
        private final String mHashtag;

        HashTagClickListener(final String hashtag) {
            mHashtag = hashtag;
        }

        @Override
        public void onClick(final View v) {
            String text = ViewUtil.getText(mTagText);
            StringBuilder sb = new StringBuilder();
            // With text "great" and hashtag "wow" the result is "great #wow "; "great " also gives
            // "great #wow " with no doubled space; and empty text gives "#wow ".
            if(!TextUtils.isEmpty(text)) {
                sb.append(text);
                if(!text.endsWith(" ")) {
                    sb.append(" ");
                }
            }
            sb.append("#").append(mHashtag).append(" ");
            mTagText.setText(sb.toString());
            // Moves the cursor to the end so that typing continues after the hashtag.
            mTagText.setSelection(sb.length());
        }
    }
}
