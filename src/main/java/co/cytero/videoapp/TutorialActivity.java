/*
 * Shows tutorial pages in a ViewFlipper bound by its view binding. Creating the activity marks the
 * tutorial as learned right away, so a skipped or interrupted tutorial also counts. The next
 * button advances until the last page and then finishes; skip finishes at once. finish always
 * reports RESULT_OK.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import co.cytero.videoapp.data.Session;

public class TutorialActivity extends AppCompatActivity {
    public static final String KEY_CURRENT_ORIENTATION = "CURRENT_ORIENTATION";

    protected ViewFlipper mPagesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        ButterKnife.bind(this);

        Session.getInstance().setTutorialLearned();
    }

    @Override
    public void finish() {

        setResult(Activity.RESULT_OK);

        // On API 27 only, restores the orientation the caller passed in the extra, falling back to
        // unspecified.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 ) {
            setRequestedOrientation(getIntent().getIntExtra(KEY_CURRENT_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }

        super.finish();

        // There is no enter animation; the tutorial only fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    public void showNextPage() {
        // The last index is the child count minus one: with three pages, finish happens on index
        // 2.
        if(mPagesView.getDisplayedChild() == mPagesView.getChildCount() - 1){
            finish();
        }else{
            mPagesView.showNext();
        }
    }

    public void skipTutorial(){
        finish();
    }
}
