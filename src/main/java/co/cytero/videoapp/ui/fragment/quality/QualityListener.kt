/*
 * Reports the video quality picked in a quality chooser.
 */
package co.cytero.videoapp.ui.fragment.quality

interface QualityListener {
    /**
     * quality is the chosen height, 0 for auto.
     */
    fun onClick(quality: Int)
}
