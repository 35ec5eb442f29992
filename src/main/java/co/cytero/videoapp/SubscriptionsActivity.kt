/*
 * Hosts the subscription flow. It starts with a SubscriptionsFragment built from the bundle ids
 * and origin in the launching intent, and it can replace that fragment with a
 * ConfirmSubscriptionFragment on the back stack. The result defaults to RESULT_CANCELED carrying
 * the origin. It becomes RESULT_OK only when back is pressed while the confirm screen reports
 * RESULT_OK. Callers start the flow through show, which uses MainActivity.REQUEST_SUBSCRIPTIONS.
 */
package co.cytero.videoapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import co.cytero.core.BaseActivity
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ui.fragment.subscriptions.ConfirmSubscriptionFragment
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment

class SubscriptionsActivity : BaseActivity() {

    private lateinit var resultIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions)

        CyteroApplication.getInstance().getAppComponent().inject(this)

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            val fragment = SubscriptionsFragment()
            fragment.bundleIds = intent.getStringArrayExtra(EXTRA_BUNDLE_IDS)
            fragment.from = intent.getStringExtra(EXTRA_FROM)
            supportFragmentManager.beginTransaction()
                    .add(R.id.subscriptions, fragment, SUBSCRIPTION_FRAGMENT_TAG)
                    .commit()
        }
        resultIntent = Intent().putExtra(EXTRA_FROM, intent.getStringExtra(EXTRA_FROM))
        // Setting the result up front makes every exit other than onSubscriptionFinished report a
        // cancel. The caller gets EXTRA_FROM back in both cases.
        setResult(Activity.RESULT_CANCELED, resultIntent)
        DPLog.checkpoint()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = findSubscriptionFragment()
        // Results are forwarded to the fragment found by tag. If no SubscriptionsFragment is
        // found, the result is dropped.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun findSubscriptionFragment(): SubscriptionsFragment? {
        val fragment = supportFragmentManager.findFragmentByTag(SUBSCRIPTION_FRAGMENT_TAG)
        return if (fragment is SubscriptionsFragment) fragment else null
    }

    private fun onSubscriptionFinished() {
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag(CONFIRM_FRAGMENT_TAG)
        if (fragment is ConfirmSubscriptionFragment) {
            // A confirm screen that finished with RESULT_OK closes the whole activity with
            // RESULT_OK. Otherwise a normal back press pops the confirm screen off the back stack.
            if (fragment.resultCode == Activity.RESULT_OK) {
                onSubscriptionFinished()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    fun showConfirmSubscriptionScreen(fragment: ConfirmSubscriptionFragment, isAnimOpen: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (isAnimOpen) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
        } else {
            // A zero animation means no enter or exit animation, but the pop animations stay, so
            // going back still slides.
            transaction.setCustomAnimations(0, 0, R.anim.slide_in_right, R.anim.slide_out_right)
        }
        transaction.replace(R.id.subscriptions, fragment, CONFIRM_FRAGMENT_TAG)
                .addToBackStack(null)
                .commit()
    }

    companion object {

        const val FROM_LIVE_INACTIVE = "from_live_event_inactive"
        const val FROM_VIDEO_ITEM = "from_video_item"

        const val EXTRA_BUNDLE_IDS = "bundle_ids"
        @JvmStatic
        val EXTRA_RECOMMENDED_BUNDLE_ID = "recommended_bundle_id"
        const val EXTRA_FROM = "extra_from"

        private const val CONFIRM_FRAGMENT_TAG = "confirm_fragment_tag"
        private const val SUBSCRIPTION_FRAGMENT_TAG = "subs_fragment_tag"

        @JvmStatic
        fun show(activity: Activity, bundleIds: Array<String>, recommendedBundleId: String, from: String) {
            val intent = Intent(activity, SubscriptionsActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE_IDS, bundleIds)
            intent.putExtra(EXTRA_RECOMMENDED_BUNDLE_ID, recommendedBundleId)
            intent.putExtra(EXTRA_FROM, from)
            activity.startActivityForResult(intent, MainActivity.REQUEST_SUBSCRIPTIONS)
            // Called right after startActivityForResult, this makes the new activity slide up over
            // the caller.
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
        }
    }
}
