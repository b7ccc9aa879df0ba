package stable.diffusion.aivata.android.model

/**
 * 按钮状态
 */
enum class CreateButtonState {
    COIN_AD_READY,//有币，广告有缓存
    COIN_NO_AD,//有币，无广告
    NO_COIN_AD_READY,//无币，有广告缓存
    NO_COIN_NO_AD,//无币，无广告缓存
    /**
     * UNKNOWN covers anything outside the four coin/ad combinations above.
     */
    UNKNOWN
}
