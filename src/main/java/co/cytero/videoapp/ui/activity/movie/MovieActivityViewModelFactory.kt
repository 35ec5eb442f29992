/*
 * Builds a MovieActivityViewModel for a ViewModelProvider from the microsite plus the movie,
 * channel and content type that MovieInfoFragment reads out of the argument Bundle. Any other
 * requested class throws IllegalArgumentException.
 */
package co.cytero.videoapp.ui.activity.movie

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle

class MovieActivityViewModelFactory(val microsite: String,
                                    val arguments: Bundle)
    : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MovieActivityViewModel::class.java)) {
            var movie = MovieInfoFragment.getMovieExtra(arguments)
            var channel = MovieInfoFragment.getChannelExtra(arguments)
            var type = MovieInfoFragment.getContentTypeExtra(arguments)
            // The unchecked cast holds because the isAssignableFrom check passed.
            return MovieActivityViewModel(microsite, movie, channel, type) as T
        } else {
            throw IllegalArgumentException("ViewModel class not supported")
        }
    }
}
