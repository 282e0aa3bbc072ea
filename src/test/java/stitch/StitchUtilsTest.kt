/*
 * Tests for StitchUtils.findOverlap on screenshots built by Pages: a fixed header over a page
 * scrolled by a set number of rows. Each call first sets topIndex and margin on the shared
 * StitchUtils object. The result pairs the upper image's row that matches lower row topIndex with
 * topIndex itself, or gives 0, 0 when nothing matches.
 */
package stitch

import android.graphics.Bitmap
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StitchUtilsTest {

    /**
     * topIndex and margin are global state on StitchUtils, so each call sets both before matching.
     */
    private fun overlap(upper: Bitmap, lower: Bitmap, topIndex: Int): IntArray {
        StitchUtils.topIndex = topIndex
        StitchUtils.margin = 2
        return StitchUtils.findOverlap(StitchUtils.computeMatchData(upper, lower), upper, lower)
    }

    @Test
    fun overlappingScreensAreCutAtTheSeamBelowTheHeader() {
        // Scroll 60 with header 20: lower row 20 shows page row 60, which the upper screen shows
        // at row 20 + 60 = 80, so the expected pair is 80, 20.
        assertArrayEquals(intArrayOf(20 + 60, 20), overlap(Pages.screen(0), Pages.screen(60), 20))
    }

    @Test
    fun screensWithoutCommonRowsAreAppendedWhole() {
        // Scroll 150: the upper screen shows page rows 0 to 99 and the lower one rows 150 to 249,
        // so no page row appears in both.
        assertArrayEquals(intArrayOf(0, 0), overlap(Pages.screen(0), Pages.screen(150), 20))
    }

    @Test
    fun screensSharingOnlyTheHeaderAreAppendedWhole() {
        // Scroll 100: the screens show page rows 0 to 99 and 100 to 199, so only the header rows
        // are equal.
        assertArrayEquals(intArrayOf(0, 0), overlap(Pages.screen(0), Pages.screen(100), 20))
    }

    @Test
    fun theFirstLowerRowKeptIsTheGivenHeaderHeight() {
        assertArrayEquals(intArrayOf(30 + 60, 30), overlap(Pages.screen(0), Pages.screen(60), 30))
    }
}

/** A tall page whose every row has its own colour, and screenshots of it under a fixed header. */
object Pages {
    const val WIDTH = 40
    const val HEADER = 20
    const val SCREEN = 120

    /**
     * Gives each page row an opaque colour from the low 24 bits of y times a large constant, so
     * nearby rows differ.
     */
    fun pageRow(y: Int): Int = ((y * 2654435761L).toInt() and 0xFFFFFF) or 0xFF000000.toInt()

    /**
     * For y below 20 the sum runs from 0xFF101010 to 0xFF101023. It only changes the blue byte, so
     * header rows stay distinct from each other.
     */
    fun headerRow(y: Int): Int = 0xFF101010.toInt() + y

    /** A screenshot with the page scrolled by [scroll] rows below the header. */
    fun screen(scroll: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(WIDTH, SCREEN, Bitmap.Config.ARGB_8888)
        for (y in 0 until SCREEN) {
            // Screen row y below the header shows page row scroll + y - HEADER; for example,
            // scroll 60 puts page row 60 at screen row 20.
            val color = if (y < HEADER) headerRow(y) else pageRow(scroll + y - HEADER)
            for (x in 0 until WIDTH) bitmap.setPixel(x, y, color)
        }
        return bitmap
    }
}
