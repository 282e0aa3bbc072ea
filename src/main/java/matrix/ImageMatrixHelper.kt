package matrix

/**
 * A 3x3 matrix as the 9 floats of Matrix.getValues, row by row.
 */
class ImageMatrixHelper(val values: FloatArray) {

    /** The inverse matrix, by its adjugate over its determinant. */
    fun inverse(): ImageMatrixHelper {
        val (a, b, c, d, e) = values
        val f = values[5]
        val g = values[6]
        val h = values[7]
        val i = values[8]
        val det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g)
        return ImageMatrixHelper(
            floatArrayOf(
                (e * i - f * h) / det, (c * h - b * i) / det, (b * f - c * e) / det,
                (f * g - d * i) / det, (a * i - c * g) / det, (c * d - a * f) / det,
                (d * h - e * g) / det, (b * g - a * h) / det, (a * e - b * d) / det
            )
        )
    }
}
