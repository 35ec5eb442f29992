/*
 * Hosts an EditDetailsFragment, built with the black color, and closes with a slide-down exit
 * animation.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.os.Bundle
import android.support.v4.content.ContextCompat
import co.cytero.core.BaseActivity
import co.cytero.videoapp.R

class EditDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_details)

        // After a recreation, the fragment manager restores the existing fragment, so adding it
        // again would duplicate it.
        if (savedInstanceState == null) {
            val statusBarColor = ContextCompat.getColor(this, R.color.black)
            val fragment = EditDetailsFragment.newInstance(true, statusBarColor)
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, R.anim.slide_out_down)
    }
}
