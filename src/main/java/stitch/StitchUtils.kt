package stitch

import android.graphics.Bitmap

/**
 * Finds where a lower screenshot continues an upper one. Rows of the lower screenshot above [topIndex]
 * are its fixed header; [margin] columns at each side (a scroll bar) are left out of the comparison.
 */
object StitchUtils {

    var topIndex = 0

    var margin = 0

    /** The least number of matching rows that counts as an overlap. */
    private const val MIN_RUN = 8

    /** One hash a row of each bitmap, upper first. */
    fun computeMatchData(upper: Bitmap, lower: Bitmap): Array<LongArray> = arrayOf(rowHashes(upper), rowHashes(lower))

    private fun rowHashes(bitmap: Bitmap): LongArray {
        val side = if (bitmap.width > 2 * margin) margin else 0
        val row = IntArray(bitmap.width - 2 * side)
        return LongArray(bitmap.height) { y ->
            bitmap.getPixels(row, 0, row.size, side, y, row.size, 1)
            row.fold(17L) { hash, pixel -> hash * 31 + pixel }
        }
    }

    /**
     * [upper rows kept from its top, first lower row kept]: the lower screenshot from its header down is
     * looked for in the upper one, and the longest run of equal rows places the seam; [0, 0] when none is
     * long enough, which appends both whole.
     */
    fun findOverlap(data: Array<LongArray>, upper: Bitmap, lower: Bitmap): IntArray {
        val (up, low) = data
        val header = topIndex.coerceIn(0, low.size - 1)
        var bestStart = 0
        var bestRun = 0
        for (start in 1 until up.size) {
            var run = 0
            while (start + run < up.size && header + run < low.size && up[start + run] == low[header + run]) run++
            if (run > bestRun) {
                bestRun = run
                bestStart = start
            }
        }
        return if (bestRun >= maxOf(MIN_RUN, (low.size - header) / 20)) intArrayOf(bestStart, header) else intArrayOf(0, 0)
    }
}
