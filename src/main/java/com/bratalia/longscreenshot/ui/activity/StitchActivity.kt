/*
 * The screen stitches the screenshots cached in the shared app view model into one long image,
 * lets the user reorder, delete and trim adjacent pieces, and then saves the result. initView
 * registers observers for stitch progress, save progress and errors, then starts stitching through
 * stitchFromIntent. Each phase shows a progress dialog held in DialogUtils.dialog, which the
 * observers close when progress reaches 100. Trimming goes through StitchTrimActivity with request
 * code 155: onAdjust records the two positions, and onActivityResult writes the returned pair back
 * into the view model.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Intent
import android.content.res.Resources
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.adapter.StitchAdapter
import com.bratalia.longscreenshot.base.AppBaseMVVMActivity
import com.bratalia.longscreenshot.bean.StitchBitmapData
import com.bratalia.longscreenshot.databinding.ActivityStitchBinding
import com.bratalia.longscreenshot.ui.viewmodel.StitchViewModel
import java.util.Collections
import app.image.DialogUtils
import utils.FileUtils

/**
 * 截屏合成界面
 */
class StitchActivity :
    AppBaseMVVMActivity<StitchViewModel, ActivityStitchBinding>() {

    private var progressBar: ProgressBar? = null
    /**
     * These two fields hold the pair of positions sent to the trim screen, with -1 meaning no
     * adjustment is pending; they are reset once a result has been applied.
     */
    private var adjustIndex1 = -1
    private var adjustIndex2 = -1
    /**
     * This field is set when saving starts and read again once save progress reaches 100.
     */
    private var savePath = ""

    override fun initView() {
        binding.viewModel = viewModel
        binding.adapter = itemListener
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            showDiscardDialog()
        }

        // When stitching reaches 100 the progress dialog is closed; any lower value only moves the
        // bar.
        viewModel.progress.observe(this) {
            if (it >= 100) {
                DialogUtils.dialog?.let { dialog ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                        DialogUtils.dialog = null
                    }
                }
            } else {
                progressBar?.progress = it
            }
        }
        viewModel.saveProgress.observe(this) {
            if (it >= 100) {
                FileUtils.scanFile(applicationContext, savePath)
                // Give the saved file a moment, then show it in the long preview
                runDelayed({
                    DialogUtils.dialog?.let { dialog ->
                        if (dialog.isShowing) {
                            dialog.dismiss()
                            DialogUtils.dialog = null
                        }
                    }
                    startActivity(Intent(this, LongScreenShotPreActivity::class.java).putExtra("preview_path", savePath))
                    finish()
                }, 1000L)
            } else {
                progressBar?.progress = it
            }
        }
        viewModel.errorMessage.observe(this) {
            // An error closes the current dialog, whichever phase it belongs to, and shows the
            // message as a short toast.
            DialogUtils.dialog?.dismiss()
            Toast.makeText(applicationContext, it, Toast.LENGTH_SHORT).show()
        }
        binding.titleText.setOnClickListener {
            // The path from saveResult is kept so the saveProgress observer can scan it and pass
            // it to the preview.
            val result = viewModel.saveResult()
            progressBar = DialogUtils.showProgressDialog(this, "正在保存图片...")
            savePath = result
        }
        stitchFromIntent()
    }

    override fun getLayoutId(): Int {
        // The event is logged each time the base class asks for the layout id.
        UMPostUtils.onEvent(applicationContext, "long_pic_show")
        return R.layout.activity_stitch
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 155 matches the request code in onAdjust; a result without data leaves the stored
        // indices as they are.
        if (requestCode == 155 && data != null) {
            val adjusted: ArrayList<StitchBitmapData>? =
                data.getParcelableArrayListExtra("image_adjustment_request")
            adjusted?.let {
                // The returned list is read in the order it was sent, so element 0 goes to
                // adjustIndex1 and element 1 to adjustIndex2; a list with fewer than two entries
                // would throw.
                viewModel.updateSpecificBitmap(adjustIndex1, adjusted[0])
                viewModel.updateSpecificBitmap(adjustIndex2, adjusted[1])
                // Assigning the same value back to resultBitmaps notifies its observers, so the
                // list redraws with the trimmed pieces.
                viewModel.resultBitmaps.value = viewModel.resultBitmaps.value
                adjustIndex1 = -1
                adjustIndex2 = -1
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared list means a later call to stitchFromIntent finds nothing and
        // finishes.
        appViewModel.bitmaps.value?.clear()
        DialogUtils.dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                DialogUtils.dialog = null
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back asks for confirmation and returns false, so the screen closes only through the
        // dialog's confirm button.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDiscardDialog()
            false

        } else super.onKeyDown(keyCode, event)

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // A reused activity stitches again from the current cache and the new intent's
            // top_index, which finishes the screen if the cache is empty.
            setIntent(intent)
            stitchFromIntent()
        }

    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    private fun showDiscardDialog() {
        val positiveButtonTxt = resources.getString(R.string.ok)
        val negativeButtonTxt = resources.getString(R.string.cancel)
        DialogUtils.showTextDialog(
            this, "提示", "是否确定放弃编辑？",
            positiveButtonTxt, negativeButtonTxt,
            object : DialogUtils.DialogCallback {
                override fun onConfirm() {
                    DialogUtils.dialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            DialogUtils.dialog = null
                        }
                    }
                    finish()
                }

                override fun onCancel() {
                    DialogUtils.dialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            DialogUtils.dialog = null
                        }
                    }
                }
            }
        )
    }

    private fun stitchFromIntent() {
        val cachedBitmaps = appViewModel.bitmaps.value
        // With no cached bitmaps there is nothing to stitch, so the screen closes at once.
        if (cachedBitmaps.isNullOrEmpty()) {
            finish()
            return
        }
        var statusBarHeight: Int =
            Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )
            )
        // 56 dp is converted to pixels and rounded. At a density of 3 this adds 168, so a 72 px
        // status bar gives a default of 240.
        statusBarHeight += (56 * applicationContext.resources.displayMetrics.density + 0.5f).toInt()
        // A top_index extra in the intent overrides the computed default.
        val topIndex = intent.getIntExtra("top_index", statusBarHeight)
        progressBar = DialogUtils.showProgressDialog(this, "正在合成图片...")
        viewModel.stitchAll(cachedBitmaps, applicationContext, topIndex)
    }

    private val itemListener = ItemActionHandler()

    inner class ItemActionHandler : StitchAdapter.ItemActionListener {
        override fun onDelete(position: Int, view: View) {
            UMPostUtils.onEvent(applicationContext, "long_pic_delete")
            viewModel.deleteBitmap(position)
        }

        override fun onMove(fromPosition: Int, toPosition: Int) {
            if (viewModel.srcBitmaps.value.isNullOrEmpty()) return
            UMPostUtils.onEvent(applicationContext, "long_pic_switch")
            // srcBitmaps and stitchData are swapped together so their positions stay aligned, and
            // stitchData is assumed non-null here. Swapping in place does not notify any LiveData
            // observers.
            Collections.swap(viewModel.srcBitmaps.value!!, fromPosition, toPosition)
            Collections.swap(viewModel.stitchData.value!!, fromPosition, toPosition)
        }

        override fun onAdjust(view: View, position1: Int, position2: Int) {
            // Adjusting needs an existing stitch result, so nothing happens before one exists.
            if (viewModel.resultBitmaps.value.isNullOrEmpty()) return
            val intent = Intent(applicationContext, StitchTrimActivity::class.java)
            adjustIndex1 = position1
            adjustIndex2 = position2
            val adjustmentData: ArrayList<StitchBitmapData> = ArrayList()
            // The entries for both positions are sent in the same order as the index array, which
            // onActivityResult relies on.
            adjustmentData.add(viewModel.stitchData.value!![adjustIndex1])
            adjustmentData.add(viewModel.stitchData.value!![adjustIndex2])
            intent.putExtra(
                "image_adjustment_index", intArrayOf(
                    position1,
                    position2
                )
            )
            intent.putParcelableArrayListExtra(
                "image_adjustment_height", adjustmentData
            )
            startActivityForResult(intent, 155)
        }
    }
}
