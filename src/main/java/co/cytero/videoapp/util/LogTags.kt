package co.cytero.videoapp.util

/**
 * Holds compile-time constants: Kotlin inlines each at its use sites, and Java code reads them as
 * static fields of LogTags.
 */
object LogTags {
    const val ADS = "Ads"
    const val ADS_MANAGER = "AdsManager"
    const val BELSARIO = "Belsario"
    const val CHROMECAST = "Chromecast"
    const val LIFECYCLE = "Lifecycle"
    const val LOCAL_PLAYBACK = "LocalPlayback"
    const val NAVIGATION = "Navigation"
    const val NAVIGATION_DRAWER = "NavigationDrawer"
    const val PLAYBACK = "Playback"
    const val PUSH = "Push"
    const val SURFACE = "Surface"
    const val VIEW_MODEL = "ViewModel"
    const val WHEEL = "Wheel"
    const val WHEEL_EVEN_DYNAMICS = "WheelEvenDynamics"
}
