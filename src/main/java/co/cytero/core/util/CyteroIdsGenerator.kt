/*
 * Builds short random segment ids from a UUID.
 */
package co.cytero.core.util

import java.util.UUID

object CyteroIdsGenerator {
    @JvmStatic
    fun randomSegmentId(): String {
        // A UUID string is 36 chars, so the first 10 are kept: 123e4567-e89b... becomes
        // 123e4567_e.
        return UUID.randomUUID().toString().let {
            if (it.length > 10) {
                it.substring(0, 10)
            } else {
                it
            }
        }.replace("-", "_")
    }
}
