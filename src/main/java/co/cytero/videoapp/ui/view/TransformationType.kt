/*
 * Each value is one bit, so flags combine, e.g. 1 and 4 make 5.
 */
package co.cytero.videoapp.ui.view

/**
 * Bits of CyteroImageView's transformationTypes attribute (same values as in attrs).
 */
enum class TransformationType(val value: Int) {
    CENTER_CROP(1),
    FIT_CENTER(2),
    CENTER_CROP_ON_ERROR(4),
    FIT_CENTER_ON_ERROR(8)
}
