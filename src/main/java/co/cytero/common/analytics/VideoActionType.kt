/*
 * Playback and ad milestones reported per video, each mapped to the string the API expects.
 */
package co.cytero.common.analytics

/**
 * value is the "type" sent in VideoActionBody.
 */
enum class VideoActionType(val value: String) {
    LOAD("load"),
    SKIP("skip"),
    EIGHTY_PERCENT("80percent"),
    END("end"),
    FAIL("fail"),
    AD_IMPRESSION("adImpression"),
    AD_LOAD("adLoad")
}
