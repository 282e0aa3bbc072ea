/*
 * Binds a zoomable page to an ImageMedia by loading the file at its realPath into a
 * SubsamplingScaleImageView. It uses the same dirty-bit scheme as the gallery card: setMedia and
 * the media's change notifications set 0x1, invalidateAll sets 0x2, and executeBindings reloads
 * when either bit is set.
 */
package com.bratalia.longscreenshot.databinding

import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.bratalia.longscreenshot.bean.ImageMedia
import java.io.File

class ItemGalleryImgBindingImpl private constructor(
    component: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ItemGalleryImgBinding(component, root, bindings[1] as SubsamplingScaleImageView) {
    @JvmField
    var mDirtyFlags: Long = -1L

    constructor(view: View, component: DataBindingComponent?) : this(
        component,
        view,
        ViewDataBinding.mapBindings(component, view, 2, null, null)
    )

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        var variableSet = true
        if (3 == variableId) {
            setMedia(variable as ImageMedia?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    /**
     * Observes the new media under local id 0 before storing it, so its later property changes
     * also cause a reload.
     */
    override fun setMedia(media: ImageMedia?) {
        updateRegistration(0, media)
        mMedia = media
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(3)
        super.requestRebind()
    }

    override fun executeBindings() {
        var pseudolong = 0L
        var mediaGetPath: String? = null
        synchronized(this) {
            pseudolong = mDirtyFlags
            mDirtyFlags = 0
        }
        val media = mMedia

        // When media is null or its realPath is empty, nothing is set and the view keeps what it
        // last showed.
        if (pseudolong and 0x3L != 0L) {
            if (media != null) {
                // read media.getRealPath()
                mediaGetPath = media.realPath
            }

            // 加载图片
            if (!(mediaGetPath == null || mediaGetPath.isEmpty())) {
                // The tile and zoom limits are applied again before setImage on every reload.
                // realPath is treated as a local file path and wrapped in a file URI.
                imageView.setMinimumTileDpi(196)
                imageView.setMinimumDpi(80)
                imageView.setDoubleTapZoomScale(1.0f)
                imageView.setImage(ImageSource.uri(Uri.fromFile(File(mediaGetPath))))
            }
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L
        }
        requestRebind()
    }

    /**
     * Only slot 0 with fieldId 0 sets bit 0x1 and asks for a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        if (localFieldId != 0) {
            return false
        }
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1L
            }
            return true
        }
        return false
    }

    /**
     * bindings[0] is the root RelativeLayout; its tag is cleared like the image view's before the
     * first full bind is requested.
     */
    init {
        this.imageView.setTag(null)
        (bindings[0] as RelativeLayout).setTag(null)
        setRootTag(root)
        invalidateAll()
    }
}
