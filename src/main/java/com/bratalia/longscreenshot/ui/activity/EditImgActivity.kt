/*
 * Image editor screen that receives one bitmap and lets the user paint on it, mosaic or blur parts
 * of it, crop it or use rotate buttons, each through a tab of a bottom navigation bar. The shared
 * field mode records the open tab, and switchTab uses it to choose which overlay view takes
 * touches and which tool panel shows. Saving is a chain of steps: MosaicMatrixDrawer bakes the
 * mosaic layer into the image, MergePaintTask draws the paint layer over that, and then
 * CropBitmapTask crops (only in crop mode) before saveBitmap writes a JPEG. Each successful step
 * replaces bitmap, so later steps and later tab visits work on the edited result.
 */
package com.bratalia.longscreenshot.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.os.AsyncTask
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zenvivel.umlibrary.UMPostUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseActivity
import com.bratalia.longscreenshot.ui.view.edit.ColorGroup
import com.bratalia.longscreenshot.ui.view.edit.crop.CropImageView
import com.bratalia.longscreenshot.ui.view.edit.imageview.ImageViewTouch
import com.bratalia.longscreenshot.ui.view.edit.imageview.ImageViewTouchBase
import com.bratalia.longscreenshot.ui.view.edit.mosaic.MosaicView
import com.bratalia.longscreenshot.ui.view.edit.paint.PaintView
import matrix.ImageMatrixHelper
import matrix.MosaicMatrixBase
import mosaic.MosaicEffect
import app.image.BitmapUtils
import app.image.DialogUtils
import com.bumptech.glide.Glide
import utils.FileUtils

class EditImgActivity : BaseActivity() {

    lateinit var mSaveText: TextView
    /**
     * Working image, null until loadBitmap runs. Every save step reads and then replaces it, and
     * switchTab sizes the paint and mosaic layers from it.
     */
    var bitmap: Bitmap? = null
    /**
     * Read by handleBack to decide whether leaving needs a save prompt, and by the mosaic tab to
     * force its cached sources to be rebuilt.
     */
    var isChanged = false

    lateinit var mImageViewTouch: ImageViewTouch

    lateinit var mEditNavigationView: BottomNavigationView

    lateinit var mPaintView: PaintView
    lateinit var mPaintTabView: View
    lateinit var mPaintRevokeImg: ImageView
    lateinit var mColorGroup: ColorGroup

    lateinit var mMosaicView: MosaicView
    lateinit var mMosaicTabView: View
    lateinit var mMosaicRevoke: LinearLayout
    lateinit var mActionBase: LinearLayout
    lateinit var mosaicActionBaseImg: ImageView
    lateinit var mGroundGlass: LinearLayout
    lateinit var groundGlassImg: ImageView

    lateinit var mCropView: CropImageView

    lateinit var mRotateTabView: View
    lateinit var mLeftOrRight: LinearLayout
    lateinit var mTopOrBottom: LinearLayout
    lateinit var mTurnLeft: LinearLayout
    lateinit var mTurnRight: LinearLayout
    lateinit var leftRightImg: ImageView
    lateinit var topBottomImg: ImageView
    lateinit var turnLeftImg: ImageView
    lateinit var turnRightImg: ImageView

    /**
     * -1 means no tab is open; 0 to 3 follow the tab numbering of switchTab. Each switchTab branch
     * runs only when mode differs from its tab, so tapping the open tab again does nothing.
     * MergePaintTask reads mode to choose between cropping and saving.
     */
    var mode = -1

    /**
     * Holds the MOSAIC and BLUR source bitmaps handed to the mosaic view. It is kept across tab
     * switches so the costly filters run again only when the image changes.
     */
    val mosaicCache: HashMap<MosaicEffect, Bitmap> = HashMap()

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_img
    }

    /**
     * 在子类中初始化
     */
    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.edit_img_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        // The toolbar's navigation button and the save text share one listener class, told apart
        // by an integer code: 0 here and 1 for save. switchTab hands codes 2 to 9 to the tool
        // buttons.
        toolbar.setNavigationOnClickListener(EditToolClickListener(this, 0))

        mEditNavigationView = findViewById(R.id.edit_nav_view)
        mSaveText = findViewById(R.id.edit_save)
        mImageViewTouch = findViewById(R.id.itemImageView)

        mPaintView = findViewById(R.id.paintView)
        mMosaicView = findViewById(R.id.mosaicView)
        mCropView = findViewById(R.id.cropView)

        mPaintTabView = findViewById(R.id.paintListView)
        mColorGroup = mPaintTabView.findViewById(R.id.cg_colors)
        mPaintRevokeImg = mPaintTabView.findViewById(R.id.paint_revoke_img)

        mMosaicTabView = findViewById(R.id.mosaicListView)
        mActionBase = mMosaicTabView.findViewById(R.id.action_base)
        mosaicActionBaseImg = mMosaicTabView.findViewById(R.id.action_base_img)
        mGroundGlass = mMosaicTabView.findViewById(R.id.action_ground_glass)
        groundGlassImg = mMosaicTabView.findViewById(R.id.action_ground_glass_img)
        mMosaicRevoke = mMosaicTabView.findViewById(R.id.mosaic_revoke)

        mRotateTabView = findViewById(R.id.rotateListView)
        mLeftOrRight = mRotateTabView.findViewById(R.id.left_right_layout)
        mTopOrBottom = mRotateTabView.findViewById(R.id.top_bottom_layout)
        mTurnLeft = mRotateTabView.findViewById(R.id.turn_left_layout)
        mTurnRight = mRotateTabView.findViewById(R.id.turn_right_layout)
        leftRightImg = mRotateTabView.findViewById(R.id.left_right_img)
        topBottomImg = mRotateTabView.findViewById(R.id.top_bottom_img)
        turnLeftImg = mRotateTabView.findViewById(R.id.turn_left_img)
        turnRightImg = mRotateTabView.findViewById(R.id.turn_right_img)

        mSaveText.setOnClickListener(EditToolClickListener(this, 1))
        // Returning true lets the tapped item show as selected. saveBitmap selects the draw item
        // from code, and that selection also reaches this listener.
        mEditNavigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.sub_tab_draw -> switchTab(0)
                R.id.sub_tab_mosaic -> switchTab(1)
                R.id.sub_tab_clip -> switchTab(2)
                R.id.sub_tab_rotate -> switchTab(3)
            }
            true
        }
        // The default colour is checked before switchTab(0) attaches PaintColorChangeListener.
        mColorGroup.check(R.id.col_1_st)

        // All three overlays start with touch input off. switchTab later turns on only the one
        // that belongs to the chosen tab.
        mPaintView.setIsOperation(false)
        mMosaicView.setIsOperation(false)
        mCropView.setIsOperation(false)

        // The path extra is required, because the !! throws if it is absent. In preview mode the
        // bitmap comes from appViewModel.resultBitmap, which start fills before it launches this
        // screen. Otherwise Glide decodes the path and hands the result to EditImgLoadTarget.
        val path = intent.getStringExtra("image_path")!!
        val isPreview = intent.getBooleanExtra("is_preview", false)
        if (!isPreview) {
            val target = EditImgLoadTarget(this)
            Glide.with(this)
                .asBitmap()
                .load(path)
                .into(target)
        } else {
            loadBitmap(appViewModel.resultBitmap.value!!)
        }
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    /**
     * The back key is routed to handleBack and is not passed to the superclass, so the save prompt
     * can step in before the screen closes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                handleBack()
                return false
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }


    /**
     * Closes at once only when all of these hold: there are no paint strokes, the mosaic view is
     * unmodified, no crop is in progress (crop mode with the crop view visible), and isChanged is
     * false. Otherwise it asks whether to save. Confirm runs the full save chain through
     * showSavingDialog, and cancel discards the edits and finishes.
     */
    fun handleBack() {
        if (mPaintView.strokes.size <= 0
            && !mMosaicView.isModified()
            && !(mode == 2 && mCropView.visibility == View.VISIBLE)) {
            // 还原了
            if (!isChanged) {
                finish()
                return
            }
        }
        DialogUtils.showTextDialog(this, resources.getString(R.string.save_text),
            resources.getString(R.string.issave),
            resources.getString(R.string.ok),
            resources.getString(R.string.cancel), object: DialogUtils.DialogCallback {
                override fun onConfirm() {
                    // The question dialog is dismissed and the shared DialogUtils.dialog field
                    // cleared first, because showSavingDialog stores its progress dialog in that
                    // same field and saveBitmap dismisses it from there later.
                    DialogUtils.dialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            DialogUtils.dialog = null
                        }
                    }
                    showSavingDialog()
                }

                override fun onCancel() {
                    DialogUtils.dialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            DialogUtils.dialog = null
                        }
                    }
                    finish()
                }
            })
    }

    // 0：画笔，1：马赛克，2：裁剪，3：旋转
    fun switchTab(tab: Int) {
        // Every branch sets which tool panel shows and which overlay takes touches. The tool
        // buttons' click listeners are attached again each time a tab opens.
        when (tab) {
            0 -> {
                if (mode != 0) {
                    mode = 0
                    mImageViewTouch.setImageBitmap(bitmap!!)
                    mRotateTabView.visibility = View.INVISIBLE
                    mMosaicTabView.visibility = View.INVISIBLE

                    mCropView.visibility = View.INVISIBLE

                    mPaintView.visibility = View.VISIBLE
                    mMosaicView.visibility = View.VISIBLE
                    mPaintTabView.visibility = View.VISIBLE

                    mMosaicView.setIsOperation(false)
                    mCropView.setIsOperation(false)

                    // The brush width follows the bitmap width. For example, 400 gives 4, 720
                    // gives 16, 1080 gives 16 and 1500 gives 18.
                    val bitmapWidth = bitmap!!.width
                    if (bitmapWidth <= 400) {
                        mPaintView.setWidth(4f)
                    } else if (bitmapWidth in 401..700) {
                        mPaintView.setWidth(8f)
                    } else if (bitmapWidth in 701..1300) {
                        mPaintView.setWidth(16f)
                    } else if (bitmapWidth in 1301..1500) {
                        mPaintView.setWidth(18f)
                    } else {
                        mPaintView.setWidth(2f)
                    }

                    // After a save, bitmap may have been replaced by a merged or cropped result,
                    // and the save has cleared isChanged. The paint layer is rebuilt when its
                    // width or its height differs from the new bitmap.
                    if (mPaintView.bitmapWidthSize != bitmap!!.width
                        || mPaintView.bitmapHeightSize != bitmap!!.height) {
                        mPaintView.bitmapWidthSize = bitmap!!.width
                        mPaintView.bitmapHeightSize = bitmap!!.height
                        mPaintView.resetBitmap()
                        mPaintView.requestLayout()
                        mPaintView.invalidate()
                    }
                    mPaintView.setIsOperation(true)

                    // The colour listener is attached here and not in initView, so colour picks
                    // only act once the draw tab has been opened.
                    mColorGroup.setOnCheckedChangeListener(PaintColorChangeListener(this))
                    mPaintRevokeImg.setOnClickListener(EditToolClickListener(this, 5))
                }
            }
            1 -> {
                if (mode != 1) {
                    mode = 1
                    // Takes a non-null local copy of the reference, which the branch uses for
                    // sizing and for the mosaic sources.
                    val bitmap = this.bitmap!!
                    mPaintTabView.visibility = View.INVISIBLE
                    mRotateTabView.visibility = View.INVISIBLE
                    mCropView.visibility = View.INVISIBLE

                    mMosaicTabView.visibility = View.VISIBLE
                    mPaintView.visibility = View.VISIBLE
                    mMosaicView.visibility = View.VISIBLE

                    mPaintView.setIsOperation(false)
                    mCropView.setIsOperation(false)
                    mMosaicView.setIsOperation(true)
                    // The mosaic and blur sources are built once and reused on later visits to
                    // this tab. They are rebuilt after the image has changed, so they keep matching
                    // the current bitmap; a save clears isChanged, so a cropped size counts too.
                    if(mosaicCache.size == 0 || isChanged || mosaicCache[MosaicEffect.MOSAIC]!!.width != bitmap.width
                        || mosaicCache[MosaicEffect.MOSAIC]!!.height != bitmap.height){
                        mosaicCache.clear()
                        mosaicCache[MosaicEffect.MOSAIC] = BitmapUtils.getMosaic(bitmap)
                        mosaicCache[MosaicEffect.BLUR] = BitmapUtils.blurBitmap(this, bitmap)
                        mMosaicView.setMosaicResource(mosaicCache)
                        // The brush width is set only when the sources are rebuilt. A later visit
                        // that reuses the cache keeps the width already set.
                        mMosaicView.setMosaicBrushWidth(80)
                    }
                    // The background is set on every visit, so the mosaic view always draws over
                    // the current image even when the cached sources are reused.
                    mMosaicView.setMosaicBackgroundResource(bitmap)

                    mActionBase.setOnClickListener(EditToolClickListener(this, 2))
                    mGroundGlass.setOnClickListener(EditToolClickListener(this, 3))
                    mMosaicRevoke.setOnClickListener(EditToolClickListener(this, 4))
                }
            }
            2 -> {
                if (mode != 2) {
                    mode = 2
                    // The image is reset to a fit-to-screen view with zooming turned off. The crop
                    // rectangle then starts at the displayed image bounds, and its view
                    // coordinates stay tied to the matrix that CropBitmapTask inverts later.
                    mImageViewTouch.setImageBitmap(bitmap!!)

                    mPaintTabView.visibility = View.INVISIBLE
                    mRotateTabView.visibility = View.INVISIBLE
                    mMosaicTabView.visibility = View.INVISIBLE

                    mPaintView.visibility = View.VISIBLE
                    mMosaicView.visibility = View.VISIBLE
                    mCropView.visibility = View.VISIBLE

                    mPaintView.setIsOperation(false)
                    mMosaicView.setIsOperation(false)
                    mCropView.setIsOperation(true)
                    mImageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
                    mImageViewTouch.scaleEnabled = false
                    val bitmapRect = mImageViewTouch.getBitmapRect()
                    mCropView.setCropRect(bitmapRect)
                }
            }
            3 -> {
                if (mode != 3) {
                    mode = 3
                    mPaintTabView.visibility = View.INVISIBLE
                    mMosaicTabView.visibility = View.INVISIBLE
                    mCropView.visibility = View.INVISIBLE

                    mRotateTabView.visibility = View.VISIBLE

                    mPaintView.setIsOperation(false)
                    mMosaicView.setIsOperation(false)

                    // Codes 6 to 9 mark the four rotate buttons for EditToolClickListener. This
                    // tab turns off paint and mosaic touches and hides the crop view.
                    mLeftOrRight.setOnClickListener(EditToolClickListener(this, 6))
                    mTopOrBottom.setOnClickListener(EditToolClickListener(this, 7))
                    mTurnLeft.setOnClickListener(EditToolClickListener(this, 8))
                    mTurnRight.setOnClickListener(EditToolClickListener(this, 9))
                }
            }
            else -> {
                // Any other tab number only hides the three tool panels. Overlay visibility and
                // touch flags stay as they were.
                mode = -1
                mPaintTabView.visibility = View.INVISIBLE
                mMosaicTabView.visibility = View.INVISIBLE
                mRotateTabView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Switches an icon between the colours R.color.color_nav_color and R.color.color_light by
     * replacing its tint list.
     */
    fun tintIcon(view: ImageView, isTint: Boolean) {
        if (isTint) {
            view.imageTintList = ContextCompat.getColorStateList(applicationContext, R.color.color_nav_color)
        } else {
            view.imageTintList = ContextCompat.getColorStateList(applicationContext, R.color.color_light)
        }
    }

    fun loadBitmap(resource: Bitmap) {
        // The scale is the smallest of 1, 1500/width and 1500/height, so each side ends up at most
        // 1500 px and images are never enlarged. For example, 1080×6000 gives min(1, 1.389, 0.25)
        // = 0.25, so the image becomes 270×1500. An image of 720×1280 gives a scale of 1, and the
        // resource is then used as it is.
        var scale = 1500F / resource.width.toFloat()
        scale = Math.min(1F, Math.min(scale, 1500F / resource.height.toFloat()))
        if (scale != 1F) {
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            bitmap = Bitmap.createBitmap(
                resource,
                0,
                0,
                resource.width,
                resource.height,
                matrix,
                true
            )
        } else {
            bitmap = resource
        }
        // The paint layer is sized to the final bitmap before the first draw tab opens, so strokes
        // line up with image pixels.
        mPaintView.bitmapWidthSize = bitmap!!.width
        mPaintView.bitmapHeightSize = bitmap!!.height
        mPaintView.resetBitmap()
        mPaintView.requestLayout()
        mPaintView.invalidate()

        if (bitmap == null) {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.toast_get_img_failed),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        } else {
            mImageViewTouch.scaleEnabled = false
            mImageViewTouch.setImageBitmap(bitmap)
            mImageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
            // mode is still -1 here, so this call always enters the draw tab.
            switchTab(0)
        }
    }

    /**
     * Shows a progress dialog that cannot be closed by tapping outside it and stores it in
     * DialogUtils.dialog, where saveBitmap finds and dismisses it. Then it captures the current
     * image matrix and starts the save chain on bitmap.
     */
    fun showSavingDialog() {
        val builder = AlertDialog.Builder(this@EditImgActivity, R.style.common_dialog_bg_style)
        val view = LayoutInflater.from(this@EditImgActivity)
            .inflate(R.layout.common_progress_layout, null, false /* attachToRoot */)
        view.findViewById<TextView>(R.id.progress_content).text = "正在保存..."
        DialogUtils.dialog = builder.setView(view).create()
        DialogUtils.dialog!!.setCanceledOnTouchOutside(false)
        val dialogWindow = DialogUtils.dialog!!.window!!

        val params = dialogWindow.attributes

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        params.windowAnimations = R.style.dialogWindowAnim
        dialogWindow.attributes = params
        DialogUtils.dialog!!.show()
        val imageMatrix = mImageViewTouch.imageMatrix
        MosaicMatrixDrawer(imageMatrix).execute(bitmap)
    }

    /**
     * Whether the mosaic view was modified is read once, when the drawer is built.
     * MosaicMatrixBase receives that flag, the image matrix and the mosaic layer from
     * mosaicLayer(). Its result replaces bitmap, and the merge step then runs on it.
     */
    inner class MosaicMatrixDrawer(matrix: Matrix) : MosaicMatrixBase(matrix, mMosaicView.isModified()) {
        override fun mosaicLayer(): Bitmap? = mMosaicView.mosaicBitmap

        override fun onPostExecute(result: Bitmap) {
            bitmap = result
            MergePaintTask().execute(bitmap)
        }
    }

    companion object {
        /** Opens the editor on [bitmap], handed on as the app's result bitmap. */
        fun start(activity: BaseActivity, bitmap: Bitmap, isPreview: Boolean) {
            activity.appViewModel.resultBitmap.value = bitmap
            activity.startActivity(
                Intent(activity, EditImgActivity::class.java).putExtra("image_path", "").putExtra("is_preview", isPreview)
            )
        }

        /**
         * Static, so it takes the activity as an argument. The save steps and the crop task call
         * it from their completion callbacks.
         */
        @JvmStatic
        fun saveBitmap(activity: EditImgActivity) {
            val savePath = FileUtils.SAVE_DIR + FileUtils.newScreenshotFileName()
            // The save directory is created before writing, so a first save into a new folder does
            // not fail.
            FileUtils.ensureDirectory(FileUtils.SAVE_DIR)
            val saved = BitmapUtils.saveCompressed(
                activity.bitmap,
                savePath,
                Bitmap.CompressFormat.JPEG
            )
            // The progress dialog is dismissed whether or not the write succeeded. Only the toast
            // text reflects the result.
            DialogUtils.dialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    DialogUtils.dialog = null
                }
            }
            Toast.makeText(
                activity.application,
                activity.resources.getString(if (saved) R.string.toast_save_succ else R.string.toast_save_failed),
                Toast.LENGTH_SHORT
            ).show()
            // The media scan runs on the save path even when saving failed.
            FileUtils.scanFile(activity.applicationContext, savePath)
            // After 800 ms the draw tab is selected. Through the navigation listener this calls
            // switchTab(0), which rebuilds the paint layer when a crop has changed the bitmap
            // size. Straight after a save from the draw tab, mode is already 0, so nothing
            // changes.
            activity.mPaintTabView.postDelayed(
                {
                    activity.mEditNavigationView.selectedItemId = R.id.sub_tab_draw
                },
                800L
            )
        }
    }

    /**
     * 合并绘图
     */
    inner class MergePaintTask : AsyncTask<Bitmap, Void, Bitmap?>() {
        /**
         * Ignores params and reads the bitmap field and the paint layer directly. A missing paint
         * layer throws at the !!, is caught below and becomes a null result.
         */
        override fun doInBackground(vararg params: Bitmap): Bitmap? {
            return try {
                val bottom = bitmap
                val top = mPaintView.paintBit!!
                if (bottom != null) {
                    val bottomWidth = bottom.width
                    val bottomHeight = bottom.height
                    val topWidth = top.width
                    val topHeight = top.height

                    // The paint layer is centred over the image. For example, a 1080×1500 image
                    // under a 1080×1500 layer gives x = y = 0, while a 1000-wide layer gives x =
                    // 40.
                    val x = (bottomWidth - topWidth) / 2F
                    val y = (bottomHeight - topHeight) / 2F

                    // A new ARGB_8888 bitmap of the image's size, with the image drawn first and
                    // the strokes over it, so the strokes stay visible.
                    val merged =
                        Bitmap.createBitmap(bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(merged)
                    canvas.drawBitmap(bottom, 0f, 0f, null)
                    canvas.drawBitmap(top, x, y, null)
                    merged
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            if (result != null) {
                bitmap = result
                mImageViewTouch.setImageBitmap(result)

                // 保存或者裁剪
                if (mode == 2) {
                    // In crop mode the crop runs after the merge, so the cropped result keeps both
                    // the paint and the mosaic edits.
                    CropBitmapTask().execute(bitmap)
                } else {
                    saveBitmap(this@EditImgActivity)
                }
            } else {
                // A failed merge shows the failure toast but does not dismiss the progress dialog.
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.toast_save_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    /**
     * 裁剪
     */
    inner class CropBitmapTask : AsyncTask<Bitmap, Void, Bitmap?>() {
        /**
         * Maps the crop rectangle from view coordinates into bitmap pixels by applying the inverse
         * of the image view matrix. For example, with scale 0.5 and a vertical offset of 100, the
         * view rectangle (50,150,250,350) maps to (100,100,500,500), giving a 400×400 crop.
         */
        override fun doInBackground(vararg params: Bitmap): Bitmap? {
            var croppedImage: Bitmap? = null
            val cropRect: RectF = mCropView.getCropRect()
            val imageMatrixHelper =
                mImageViewTouch.getImageViewMatrix().let { matrix ->
                    FloatArray(9).let {
                        matrix.getValues(it)
                        ImageMatrixHelper(it).inverse()
                    }
                }
            val matrix = Matrix().apply { setValues(imageMatrixHelper.values) }
            // mapRect rewrites cropRect in place, and the edges are then cut down to whole pixels
            // by toInt.
            matrix.mapRect(cropRect)
            try {
                // createBitmap throws IllegalArgumentException when the mapped rectangle runs past
                // the bitmap or has no width or height. That is caught, and the result stays null.
                croppedImage = Bitmap.createBitmap(
                    params[0],
                    cropRect.left.toInt(),
                    cropRect.top.toInt(),
                    cropRect.width().toInt(),
                    cropRect.height().toInt()
                )
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            return croppedImage
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            if (result != null) {
                // The crop view is hidden after a successful crop, so handleBack no longer counts
                // it as a crop in progress.
                mCropView.visibility = View.INVISIBLE
                bitmap = result
                saveBitmap(this@EditImgActivity)
            } else {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.toast_save_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the paint and mosaic layers and clears their stroke and path lists, so the large
        // bitmaps held by the overlay views are released with the screen.
        val paintBit: Bitmap? = mPaintView.paintBit
        if (paintBit != null && !paintBit.isRecycled) {
            paintBit.recycle()
        }
        mPaintView.strokes.clear()
        mMosaicView.imageWidth = 0
        mMosaicView.imageHeight = 0
        val mosaicBitmap: Bitmap? = mMosaicView.mosaicBitmap
        if (mosaicBitmap != null) {
            mosaicBitmap.recycle()
            mMosaicView.mosaicBitmap = null
        }
        mMosaicView.paths.clear()
        mMosaicView.invalidate()
        System.gc()
    }
}
