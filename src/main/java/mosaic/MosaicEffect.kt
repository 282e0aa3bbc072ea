package mosaic

/** The brushes of the mosaic tab. */
enum class MosaicEffect {
    MOSAIC,
    BLUR
}
