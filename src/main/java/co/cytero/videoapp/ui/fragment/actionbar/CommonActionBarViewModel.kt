/*
 * Holds, as LiveData, whether the screen is in landscape; it is seeded from the application's
 * configuration and updated by onOrientationChanged.
 */
package co.cytero.videoapp.ui.fragment.actionbar

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.res.Configuration

import co.cytero.videoapp.CyteroApplication

class CommonActionBarViewModel : ViewModel() {
    /**
     * Built on first access, so the starting value reflects the orientation at that moment, not at
     * construction.
     */
    val inLandscape by lazy {
        MutableLiveData<Boolean>().apply {
            val orientation = CyteroApplication.getInstance().resources.configuration.orientation
            value = orientation == Configuration.ORIENTATION_LANDSCAPE
        }
    }

    fun onOrientationChanged(newOrientation: Int) {
        // Portrait, undefined and any other non-landscape value all give false.
        inLandscape.value = newOrientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onCleared() {
        super.onCleared()
    }
}
