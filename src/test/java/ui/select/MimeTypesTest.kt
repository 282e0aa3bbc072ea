/*
 * Checks that MimeTypes.guessMimeType maps a path's extension, in any letter case, to its image
 * MIME type, and gives image/jpeg when there is no extension, the string is empty or the path is
 * null.
 */
package ui.select

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MimeTypesTest {
    @Test
    fun guessMimeTypeReadsTheExtensionAndFallsBackToJpeg() {
        assertEquals("image/png", MimeTypes.guessMimeType("/sdcard/Pictures/a.png"))
        // A content URI is expected to be read by the extension at the end of its last segment,
        // just like a file path.
        assertEquals("image/gif", MimeTypes.guessMimeType("content://media/external/file/b.gif"))
        assertEquals("image/jpeg", MimeTypes.guessMimeType("/sdcard/DCIM/c.jpg"))
        assertEquals("image/webp", MimeTypes.guessMimeType("/sdcard/DCIM/D.WEBP"))
        assertEquals("image/jpeg", MimeTypes.guessMimeType("/sdcard/Pictures/noext"))
        assertEquals("image/jpeg", MimeTypes.guessMimeType(""))
        assertEquals("image/jpeg", MimeTypes.guessMimeType(null))
    }
}
