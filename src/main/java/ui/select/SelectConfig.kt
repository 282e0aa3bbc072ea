package ui.select

class SelectConfig {
    @JvmField var showGif: Boolean = false
    @JvmField var filterLongImages: Boolean = false
    @JvmField var maxCount: Int = 10
    /**
     * Also read as the minimum selection count by SelectClickListener.
     */
    @JvmField var minVideoDuration: Int = 2
    // 0: images and videos, 1: images only, 2: videos only
    @JvmField var mediaType: Int = 0
    @JvmField var callback: SelectCallback? = null
}
