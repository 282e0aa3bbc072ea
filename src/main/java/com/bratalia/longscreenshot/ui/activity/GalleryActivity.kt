/*
 * Shows the view model's images in a swipeable pager with an "n/total" label, and deletes the
 * current image after a confirmation dialog. The images observer fills the adapter and jumps to
 * the page whose fileName matches the name passed in the intent. The page-change listener keeps
 * currentPosition up to date, and delete() and updateGifButtonVisibility() both index the list
 * with it. A confirmed deletion ends in delete(), which removes the entry from the list in place.
 * If anything was deleted, onDestroy reassigns images.value so its observers run again.
 */
package com.bratalia.longscreenshot.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager.widget.ViewPager
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.adapter.GalleryPagerAdapter
import com.bratalia.longscreenshot.base.AppBaseMVVMActivity
import com.bratalia.longscreenshot.databinding.ActivityGalleryBinding
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import app.image.DialogUtils
import utils.MediaUtils

class GalleryActivity : AppBaseMVVMActivity<AppViewModel, ActivityGalleryBinding>() {
    companion object {
        const val DEFAULT_POSITION = 0
    }

    /**
     * Intent extra used once to pick the starting page; it is cleared after the first non-empty
     * list has been searched, so later list updates don't jump back to it.
     */
    var selectName: String? = null
    /**
     * Index into viewModel.images.value of the page on screen.
     */
    var currentPosition = DEFAULT_POSITION
    /**
     * Text after the slash in the index label, for example "5" for five images, which gives "3/5"
     * on the third page.
     */
    var totalCountText = ""
    var firstLoad = true
    /**
     * Set by delete() so that onDestroy pushes the edited list back to the view model.
     */
    var dataChanged = false
    val adapter = GalleryPagerAdapter()

    // On Android 11+ the system asks the user to confirm the deletion
    val deleteLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            delete()
        }
    }

    /**
     * Passed to the layout through setHandler; delete(v) runs when the bound delete control is
     * pressed.
     */
    inner class DeleteHandler {
        val activity get() = this@GalleryActivity

        fun delete(v: View) {
            v.isEnabled = false
            class DeleteConfirmListener(private val activity: GalleryActivity) : DialogUtils.DialogCallback {
                override fun onConfirm() {
                    if (DialogUtils.dialog != null && DialogUtils.dialog!!.isShowing) {
                        DialogUtils.dialog!!.dismiss()
                        DialogUtils.dialog = null
                    }

                    try {
                        val images = activity.viewModel.images.value
                        if (images.isNullOrEmpty()) {
                            activity.finish()
                            Toast.makeText(
                                activity,
                                activity.resources.getString(R.string.there_is_no_picture),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            return
                        }

                        // An index outside the list throws here and lands in the catch below,
                        // which shows the failure toast.
                        val imageMedia = images[activity.currentPosition]
                        val path = imageMedia.realPath
                        // Above Q means Android 11 or later, where MediaUtils asks the system for
                        // deletion and delete() runs only once deleteLauncher gets RESULT_OK.
                        // Older versions delete the file directly and call delete() at once on
                        // success.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            MediaUtils.requestDeleteMedia(activity.applicationContext, arrayOf(path), activity.deleteLauncher)
                        } else {
                            if (MediaUtils.deleteFile(activity.applicationContext, path!!)) {
                                activity.delete()
                            } else {
                                Toast.makeText(
                                    activity,
                                    activity.resources.getString(R.string.pic_delete_fail),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(activity, activity.resources.getString(R.string.pic_delete_fail), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onCancel() {
                    if (DialogUtils.dialog != null && DialogUtils.dialog!!.isShowing) {
                        DialogUtils.dialog!!.dismiss()
                        DialogUtils.dialog = null
                    }
                }
            }

            DialogUtils.showTextDialog(
                this@GalleryActivity,
                resources.getString(R.string.menu_delete),
                resources.getString(R.string.isdelete),
                resources.getString(R.string.ok_text),
                resources.getString(R.string.cancel_text),
                DeleteConfirmListener(this@GalleryActivity)
            )
            v.isEnabled = true
        }
    }

    private fun delete() {
        // Example: with three images on the third page (position 2), the entry is removed, size
        // becomes 2, the position is clamped to 1 and the label reads "2/2". Deleting the only
        // image gives size 0, which clamps to -1 and then up to 0 before the activity finishes.
        val imageList = viewModel.images.value!!
        // Removes the entry at the current page; after deleting the last page the position moves
        // back to the new last one.
        imageList.remove(imageList[currentPosition])
        val size = imageList.size
        currentPosition = currentPosition.coerceAtMost(size - 1).coerceAtLeast(0)
        dataChanged = true
        if (size == 0) {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.there_is_no_picture),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        } else {
            totalCountText = "$size"
            // Redraws the pager pages after the removal.
            adapter.notifyDataSetChanged()
            binding.indexText.text = "${currentPosition + 1}/$totalCountText"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        selectName = intent.getStringExtra("gallery_select_name")
        binding.setHandler(DeleteHandler())

        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                currentPosition = position
                binding.indexText.text = "${currentPosition + 1}/$totalCountText"
                updateGifButtonVisibility()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // An empty or null list shows a toast and closes the activity after 500 ms. Otherwise the
        // adapter gets the list, and the pager and label are positioned.
        viewModel.images.observe(this) { list ->
            if (list == null || list.isEmpty()) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.there_is_no_picture),
                    Toast.LENGTH_SHORT
                ).show()
                runDelayed({ finish() }, 500L)
            } else {
                adapter.items = list
                adapter.notifyDataSetChanged()
                totalCountText = "${list.size}"
                if (selectName == null) {
                    currentPosition = DEFAULT_POSITION
                    binding.viewPager.setCurrentItem(currentPosition, false)
                } else {
                    // If no fileName matches, currentPosition keeps its earlier value and the
                    // pager is not moved.
                    for (i in list.indices) {
                        if (list[i].fileName == selectName) {
                            currentPosition = i
                            binding.viewPager.setCurrentItem(currentPosition, false)
                            break
                        }
                    }
                    selectName = null
                }
                binding.indexText.text = "${currentPosition + 1}/$totalCountText"
                updateGifButtonVisibility()
            }
            // Each delivery after the first resets currentPosition to 0 once the pager and label
            // have been updated. The first delivery only clears firstLoad.
            if (!firstLoad) {
                currentPosition = DEFAULT_POSITION
            } else {
                firstLoad = false
            }
        }

    }

    override fun getLayoutId() = R.layout.activity_gallery

    override fun onDestroy() {
        if (dataChanged) {
            val value = viewModel.images.value
            // Assigning the current value again makes the observers of images run with the edited
            // list.
            viewModel.images.value = value
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are reported to UMPostUtils together with the activity.
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * 更新按钮可见性
     */
    fun updateGifButtonVisibility() {
        // Hides imageActions when the text after the last dot of the path is "gif" or "GIF". For
        // example, "a.b.GIF" gives "GIF" and the actions become invisible but keep their layout
        // space.
        val images = viewModel.images.value
        if (images.isNullOrEmpty()) return
        val image = images[currentPosition]

        // A null path throws here. A path with no dot yields the whole path as the last part.
        val suffixArr = image.path!!.split(".")

        val last = suffixArr.last()
        if ( last == "gif" || last == "GIF") {
            binding.imageActions.visibility = View.INVISIBLE
        } else {
            binding.imageActions.visibility = View.VISIBLE
        }
    }
}
