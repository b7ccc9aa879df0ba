/*
 * Immutable redeem settings. By default it is hidden, coins is 1 and the strings are empty.
 */
package stable.diffusion.aivata.android.model

/**
 * 优惠码/卡密
 */
data class RedeemModel(
    val show: Boolean = false,
    val itemType: String = "",
    val category: String = "",
    val cardType: String = "",
    val coins: Int = 1
) {
    /**
     * This instance method ignores the fields of its receiver and always returns the same fixed
     * watermark values.
     */
    fun createDefaultWatermarkRedeemModel(): RedeemModel {
        return RedeemModel(
            show = false,
            itemType = "watermark",
            category = "image-generate",
            cardType = "client",
            coins = 1
        )
    }
}
