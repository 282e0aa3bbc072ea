/*
 * Robolectric tests of joining two bitmaps one above the other and of reading a packaged string
 * resource through the test application.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Color
import com.bratalia.longscreenshot.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BitmapUtilsTest {

    private fun filled(width: Int, height: Int, color: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun appendVerticallyPutsTheSecondDirectlyUnderTheFirstAndWidensTheNarrower() {
        // A 40×10 red bitmap over a 20×6 blue one: the result is as wide as the wider (40) and 10
        // + 6 = 16 tall, and blue at x = 39 in the lower rows shows the narrower bitmap is
        // stretched to the full width.
        val joined = BitmapUtils.appendVertically(filled(40, 10, Color.RED), filled(20, 6, Color.BLUE))

        assertEquals(40, joined.width)
        assertEquals(16, joined.height)
        assertEquals(Color.RED, joined.getPixel(39, 9))
        assertEquals(Color.BLUE, joined.getPixel(0, 10))
        assertEquals(Color.BLUE, joined.getPixel(39, 15))
    }

    @Test
    fun readsStringsFromThePackagedResources() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("长截屏", context.getString(R.string.app_name))
    }
}
