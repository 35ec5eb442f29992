/*
 * Describes a purchasable plan and holds shared constants for plan types, payment frequencies and
 * a canceled status. Equality rests on id alone, while hashCode mixes id, title, productId,
 * description and planType.
 */
package co.cytero.core.api.model

import java.io.Serializable

data class Subscription(val id: String, val productId: String, val title: String, val description: String?,
                        val price: String?, val annualPrice: String?, val trialDuration: Int,
                        val trialDurationUnit: String?, val planType: String,
                        val paymentFrequency: String?, val channels: Array<String>?) : Serializable {

    companion object {
        /**
         * Plan types are upper-case names, while the FREQ values below are lower-case period
         * words, so the two sets do not match by text.
         */
        @JvmStatic val PLAN_MONTHLY = "MONTHLY"
        @JvmStatic val PLAN_ANNUAL = "ANNUAL"
        @JvmStatic val PLAN_ONE_TIME = "ONE_TIME"
        @JvmStatic val FREQ_MONTHLY = "month"
        @JvmStatic val FREQ_ANNUAL = "year"
        @JvmStatic val FREQ_ONE_TIME = "single"
        @JvmStatic val STATUS_CANCELED = "canceled"
    }

    /**
     * Only id is compared, and every other field, channels included, is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if(other is Subscription) {
            return id == other.id
        }
        return false
    }

    /**
     * Folds with a multiplier of 31, and prices, trial fields, paymentFrequency and channels take
     * no part.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + productId.hashCode()
        // a missing description adds no extra factor
        if (description != null) {
            result = 31 * result + description.hashCode()
        }
        result = 31 * result + planType.hashCode()
        return result
    }

    override fun toString(): String {
        return "Subscription [title=$title, product=$productId, id=$id, planType=$planType]"
    }
}
