/*
 * Wraps the movie screen's root view. It finds its views once, binds a VideoItem's text and
 * images, toggles the play button and the spinner, and collapses the header by orientation. Child
 * fragments are added only when the item has them and their container is empty.
 */
package co.cytero.videoapp.ui.activity.movie

import android.content.res.Configuration
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.Button
import android.widget.TextView

import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment
import co.cytero.videoapp.ui.view.CyteroImageView

/**
 * The view half of the movie info screen: a collapsing header with the background, a toolbar with
 * back and share, the poster, details and play button, then a series' episodes and a movie's
 * extras as child fragments.
 */
class MovieActivityView(private val root: View, private val fragmentManager: FragmentManager) {

    /**
     * These are non-null properties, so a layout missing any of these ids fails when this view is
     * constructed.
     */
    private val appBar: AppBarLayout = root.findViewById(R.id.app_bar)
    private val collapsingToolbar: CollapsingToolbarLayout = root.findViewById(R.id.collapsing_toolbar)
    private val background: CyteroImageView = root.findViewById(R.id.background)
    private val poster: CyteroImageView = root.findViewById(R.id.poster)
    private val title: TextView = root.findViewById(R.id.movie_title)
    private val info: TextView = root.findViewById(R.id.movie_info)
    private val description: TextView = root.findViewById(R.id.movie_description)
    private val playButton: Button = root.findViewById(R.id.play_button)
    private val progress: View = root.findViewById(R.id.progress)

    fun initActionBar() {
        collapsingToolbar.isTitleEnabled = false
    }

    fun getMenuButton(): View = root.findViewById(R.id.menu_button)

    fun getShareButton(): View = root.findViewById(R.id.share_button)

    fun setPlayButtonClickListener(listener: View.OnClickListener?) = playButton.setOnClickListener(listener)

    fun setPlayButtonEnableState(enabled: Boolean) {
        playButton.isEnabled = enabled
        // A disabled button stops taking clicks and is also drawn at half opacity.
        playButton.alpha = if (enabled) 1f else 0.5f
    }

    fun setPlayButtonTextResId(resId: Int) = playButton.setText(resId)

    fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    fun hideLoading() {
        progress.visibility = View.GONE
    }

    fun refreshCollapsingLayout() = updateToolbarCollapsing(root.resources.configuration.orientation)

    /**
     * Landscape has no room for the header, so it starts collapsed there.
     */
    fun updateToolbarCollapsing(orientation: Int) {
        // The change is not animated. Portrait expands and landscape collapses; undefined or
        // square orientations also expand.
        appBar.setExpanded(orientation != Configuration.ORIENTATION_LANDSCAPE, false)
    }

    fun bind(movie: VideoItem) {
        val data = movie.movieData
        // The movie data's title wins; the item's own title is used when movieData or its title is
        // null.
        title.text = data?.title ?: movie.title
        // Example: year 0, mpaa "PG" and genres [Drama, Comedy] give "PG  ·  Drama, Comedy". A
        // non-positive year and null parts are left out.
        info.text = listOfNotNull(data?.releaseYear?.takeIf { it > 0 }?.toString(), data?.mpaa,
                data?.genres?.joinToString(", ")).joinToString("  ·  ")
        description.text = data?.description ?: movie.description
        poster.showImage(movie.moviePoster)
        background.showImage(movie.movieBackground)
        if (movie.isSeries || movie.hasSeries()) {
            addOnce(R.id.episodes_container, MovieEpisodesFragment())
        }
        if (data?.extras?.isNotEmpty() == true) {
            addOnce(R.id.extras_container, MovieExtrasFragment())
        }
    }

    private fun addOnce(containerId: Int, fragment: Fragment) {
        // A fragment restored into the container after recreation is kept rather than replaced.
        if (fragmentManager.findFragmentById(containerId) == null) {
            // Using replace keeps one fragment per container even if two binds run before the
            // first commit. Allowing state loss avoids the exception a commit after the state save
            // would throw.
            fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
        }
    }

    fun clear() {
        // Drops the listener so the button no longer holds a reference to the caller's object.
        playButton.setOnClickListener(null)
    }
}
