/*
 * Tests for AppViewModel.getImg, with FakeMediaStore installed as the media provider. They check
 * which store rows become images, in what order, which ones are flagged long, and what hasImages
 * reports.
 */
package com.bratalia.longscreenshot.ui.viewmodel

import com.bratalia.longscreenshot.FakeMediaStore
import com.bratalia.longscreenshot.FakeMediaStore.Companion.add
import com.bratalia.longscreenshot.base.BaseApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    private val model = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)

    private fun scan() {
        // Clearing images first makes the wait below finish on the new scan's list, not on one
        // left from before. The wait also requires the loading dialog flag to be false.
        model.images.value = null
        model.getImg(app)
        FakeMediaStore.waitFor { model.images.value != null && model.loadingChange.showDialog.value == false }
    }

    @Test
    fun getImgListsExistingStillImagesNewestFirstAndMarksLongOnes() {
        val store = FakeMediaStore.install()
        val dir = File(app.filesDir, "Pictures")
        store.add(File(dir, "a.jpg"), "image/jpeg")
        // 100 x 301 is expected to be flagged long, while the default 100 x 200 of a.jpg is not.
        store.add(File(dir, "long.png"), "image/png", width = 100, height = 301)
        store.add(File(dir, "anim.gif"), "image/gif")
        store.add(File(dir, "pic.webp"), "image/webp")
        store.add(File(dir, "old.bmp"), "image/bmp")
        store.add(File(dir, "gone.jpg"), "image/jpeg", write = false)
        store.add(File(dir, "clip.mp4"), "video/mp4", mediaType = 3, duration = 5000)

        scan()

        val images = model.images.value!!
        // long.png was added after a.jpg and must come first. The gif, webp and bmp rows, the row
        // whose file was never written, and the video are all expected to be left out.
        assertEquals(listOf("long.png", "a.jpg"), images.map { it.fileName })
        assertEquals(listOf(true, false), images.map { it.isLongImage })
        assertEquals(true, model.hasImages.value)
    }

    @Test
    fun getImgWithNoImagesSaysThereAreNone() {
        val store = FakeMediaStore.install()
        store.add(File(app.filesDir, "anim.gif"), "image/gif")

        scan()

        assertEquals(0, model.images.value!!.size)
        assertEquals(false, model.hasImages.value)
    }
}
