/*
 * Two callbacks: one on Chromecast connect and one on disconnect.
 */
package co.cytero.videoapp.playback.chromecast

interface ChromecastListener {
    fun onChromecastConnected()
    fun onChromecastDisconnected()
}
