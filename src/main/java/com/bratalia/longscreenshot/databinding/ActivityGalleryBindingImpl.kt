/*
 * Binds the gallery screen's share, edit and delete views to one click dispatcher that routes by
 * callback id to the current handler. A dirty-flag word, guarded by synchronizing on the binding,
 * records pending work: setHandler marks bit 0x1 and invalidateAll sets 0x2. executeBindings takes
 * and clears the flags, and on 0x2 attaches the three listeners. Click handling reads mHandler
 * when the click happens, so changing the handler needs no listener rebind.
 */
package com.bratalia.longscreenshot.databinding

import android.content.Intent
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import callback.OnClickListener
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.ui.activity.EditImgActivity
import com.bratalia.longscreenshot.ui.activity.GalleryActivity
import com.bratalia.longscreenshot.ui.view.GalleryViewPager
import app.image.ShareUtils

class ActivityGalleryBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ActivityGalleryBinding(
    bindingComponent,
    root,
    bindings[3] as TextView,
    bindings[2] as TextView,
    bindings[1] as TextView,
    bindings[6] as TextView,
    bindings[5] as Toolbar,
    bindings[7] as GalleryViewPager
), OnClickListener.Listener {
    /**
     * Bit 0x1 is set by setHandler and bit 0x2 by invalidateAll; only 0x2 changes what
     * executeBindings does.
     */
    var mDirtyFlags: Long
    val mShareCallback: OnClickListener
    val mEditCallback: OnClickListener
    val mDeleteCallback: OnClickListener

    constructor(root: View, bindingComponent: DataBindingComponent?) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds))

    // callbacks
    override fun onClick(i: Int, view: View) {
        // The ids match those given to the callbacks in init: 1 shares, 2 opens the editor, 3
        // deletes. Every branch does nothing while no handler is set.
        when (i) {
            1 -> {
                val handler = mHandler
                if (handler != null) {
                    val activity = handler.activity
                    // Throws if images has no value, or if currentPosition lies outside the list.
                    // realPath must also be non-null here.
                    val imageMedia = activity.viewModel.images.value!![activity.currentPosition]
                    val realPath = imageMedia.realPath!!
                    ShareUtils.share(activity,realPath)
                }
            }
            // Passes the item's path, not realPath, to the editor under the "image_path" extra.
            2 -> {
                val handler = mHandler
                if (handler != null) {
                    val activity: GalleryActivity = handler.activity
                    val imageMedia = activity.viewModel.images.value!![activity.currentPosition]
                    val intent = Intent(activity.applicationContext, EditImgActivity::class.java)
                    intent.putExtra("image_path", imageMedia.path!!)
                    activity.startActivity(intent)
                }
            }
            3 -> {
                val handler = mHandler
                // Deletion is left wholly to the handler, which gets the clicked view.
                handler?.delete(view)
            }
        }
    }

    override fun setHandler(handler: GalleryActivity.DeleteHandler?) {
        mHandler = handler
        // Flags are updated under the binding's lock because the binding reads and clears them
        // under the same lock in executeBindings.
        synchronized(this) {
            mDirtyFlags =  mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(1)
        super.requestRebind()
    }

    /**
     * Copies and zeroes the flags in one locked step, so flags raised while this pass runs are
     * kept for the next pass.
     */
    public override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags =  mDirtyFlags
            mDirtyFlags =  0
        }
        // Bit 0x2 only comes from invalidateAll, so the listeners are attached on the first bind
        // and after any full invalidation.
        if (dirtyFlags and 0x2L != 0L) {
            mDeleteView.setOnClickListener(mDeleteCallback)
            mEditView.setOnClickListener(mEditCallback)
            mShareView.setOnClickListener(mShareCallback)
        }
    }

    companion object {
        // view ids mapped to their index in the bindings array
        val sViewsWithIds: SparseIntArray = SparseIntArray()
        init {
            sViewsWithIds.put(R.id.delete_view, 4)
            sViewsWithIds.put(R.id.edit_view, 5)
            sViewsWithIds.put(R.id.share_view, 6)
            sViewsWithIds.put(R.id.tool_layout, 7)
            sViewsWithIds.put(R.id.vp_content, 8)
        }
    }

    init {
        // Starts with every bit set; invalidateAll below then replaces this with 0x2.
        mDirtyFlags = -1L
        mDeleteView.setTag(null)
        mEditView.setTag(null)
        mShareView.setTag(null)
        (bindings[0] as ConstraintLayout).setTag(null)
        // The ids 1, 2 and 3 passed here select the branch taken in onClick.
        mShareCallback = OnClickListener(this, 1)
        mEditCallback = OnClickListener(this, 2)
        mDeleteCallback = OnClickListener(this, 3)
        setRootTag(root)
        invalidateAll()
    }
    /**
     * Assigns rather than ORs, so any pending 0x1 from setHandler is dropped; that loses nothing,
     * since executeBindings ignores 0x1.
     */
    public override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags =  0x2L
        }
        requestRebind()
    }

    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    /**
     * Only variable id 1, the handler, is accepted; any other id is reported back as unhandled
     * with false.
     */
    public override fun setVariable(variableId: Int, variable: Any?): Boolean  {
        var variableSet: Boolean = true
        if (1 == variableId) {
            setHandler(variable as GalleryActivity.DeleteHandler?)
        }
        else {
            variableSet = false
        }
        return variableSet
    }

    /**
     * No observed fields are registered here, so every field change is ignored.
     */
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return false
    }
}
