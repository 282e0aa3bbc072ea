/*
 * Binds one gallery card to an ImageMedia: the title text is visible only for long images, and the
 * image view gets a center-cropped thumbnail loaded by Glide. The media object is observed under
 * local id 0, so both setMedia and the object's own change notifications set bit 0x1, while
 * invalidateAll sets 0x2. executeBindings redraws the whole card when either bit is set.
 */
package com.bratalia.longscreenshot.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.Glide
import com.bratalia.longscreenshot.bean.ImageMedia
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class ItemFragmentGalleryBindingImpl private constructor(
    component: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ItemFragmentGalleryBinding(component, root, bindings[2] as TextView, bindings[0] as CardView) {
    /**
     * Starts at -1, but init replaces it with 0x2 through invalidateAll before the first pass.
     */
    @JvmField
    var mDirtyFlags: Long = -1L
    @JvmField
    val mboundView1: ImageView

    constructor(view: View, component: DataBindingComponent?) : this(
        component,
        view,
        ViewDataBinding.mapBindings(component, view, 3, null, null)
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
     * updateRegistration(0) observes the new media, so its later change notifications arrive in
     * onFieldChange with localFieldId 0.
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
        var longImage = false
        var mediaIsLongImage = false
        var mediaGetPath: String? = null
        synchronized(this) {
            pseudolong = mDirtyFlags
            mDirtyFlags = 0
        }
        val media = mMedia

        // Either bit reloads both views, since both depend on the one media object.
        if (pseudolong and 0x3L != 0L) {
            if (media != null) {
                // read media.isLongImage
                mediaIsLongImage = media.isLongImage
                // read media.getPath()
                mediaGetPath = media.path
            }

            // A null media counts as not long, so the title is hidden in that case too.
            if (!mediaIsLongImage) {
                longImage = true
            }

            // 长截图
            this.titleText.visibility = if (longImage) View.GONE else View.VISIBLE

            // 加载图片
            if (!(mediaGetPath == null || mediaGetPath.isEmpty())) {
                // The request uses the application context rather than the hosting screen.
                // override(300, 300) decodes at that size, and the cross-fade lasts 300 ms. A null
                // or empty path skips the load.
                val applicationContext = this.mboundView1.context.applicationContext
                Glide.with(applicationContext).load(mediaGetPath)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .centerCrop()
                    .override(300, 300)
                    .into(this.mboundView1)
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
     * Only slot 0, the media, with fieldId 0 sets bit 0x1 and asks for a rebind.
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

    init {
        this.titleText.setTag(null)
        this.card.setTag(null)
        this.mboundView1 = bindings[1] as ImageView
        this.mboundView1.setTag(null)
        setRootTag(root)
        invalidateAll()
    }
}
