/*
 * Binds the screenshot preview screen's back, delete, edit and share views to one click dispatcher
 * that acts on the current DeleteAction state. The four view names are aliases for views held by
 * the base binding. Bit 0x1 of the dirty flags is set by setState and bit 0x2 by invalidateAll.
 * executeBindings attaches the four listeners only when 0x2 is set. The state is read at click
 * time, so a new state needs no rebind.
 */
package com.bratalia.longscreenshot.databinding

import android.content.Intent
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import callback.OnClickListener
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.ui.activity.EditImgActivity
import com.bratalia.longscreenshot.ui.activity.PreActivity
import app.image.ShareUtils

class ActivityScreenshotPreBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ActivityScreenshotPreBinding(
    bindingComponent,
    root,
    bindings[4] as ImageView,
    bindings[3] as TextView,
    bindings[2] as TextView,
    bindings[6] as ImageView,
    bindings[1] as TextView
), OnClickListener.Listener {
    var mDirtyFlags: Long
    /**
     * These getters give the base binding's views the names used in this file: previewImage acts
     * as the back view, titleText as delete, subtitleText as edit and actionText as share.
     */
    private val mBackView get() = previewImage
    private val mDeleteView get() = titleText
    private val mEditView get() = subtitleText
    private val mShareView get() = actionText
    val mBackCallback: OnClickListener
    val mEditCallback: OnClickListener
    val mDeleteCallback: OnClickListener
    val mShareCallback: OnClickListener

    constructor(root: View, bindingComponent: DataBindingComponent?) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds))

    // callbacks
    override fun onClick(i: Int, view: View) {
        // Ids match the callbacks built in init: 1 shares, 2 edits, 3 deletes, 4 goes back. Each
        // branch does nothing while state is null.
        when (i) {
            1 -> {
                val deleteAction = state
                if (deleteAction != null) {
                    val activity = deleteAction.activity
                    // The analytics event is sent before sharing, so it is logged for every share
                    // click made while a state is set.
                    UMPostUtils.onEvent(
                        activity.applicationContext,
                        "preview_share_click"
                    )
                    ShareUtils.share(activity, activity.previewPath)
                }
            }
            2 -> {
                val deleteAction = state
                if (deleteAction != null) {
                    val activity = deleteAction.activity
                    val intent = Intent(activity.applicationContext, EditImgActivity::class.java)
                    intent.putExtra("image_path", activity.previewPath)
                    // Marks the edit as coming from the preview, in addition to the path.
                    intent.putExtra("is_preview", true)
                    activity.startActivity(intent)
                    // Finishing right after startActivity closes the preview, so the editor does
                    // not return to it.
                    activity.finish()
                }
            }
            3 -> {
                state?.delete(view)
            }
            4 -> {
                // Safe calls make this a no-op when no state is set.
                state?.activity?.finish()
            }
        }
    }

    override fun setState(state: PreActivity.DeleteAction?) {
        this.state  = state
        synchronized(this) {
            // Changed under the lock that executeBindings uses to read and clear the flags.
            mDirtyFlags =  mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(1)
        super.requestRebind()
    }

    /**
     * Takes and clears the flags in one locked step; flags raised during the pass stay for the
     * next one.
     */
    public override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags =  mDirtyFlags
            mDirtyFlags =  0
        }
        if (dirtyFlags and 0x2L != 0L) {
            mBackView.setOnClickListener(mBackCallback)
            mDeleteView.setOnClickListener(mDeleteCallback)
            mEditView.setOnClickListener(mEditCallback)
            mShareView.setOnClickListener(mShareCallback)
        }
    }

    companion object {
        // view ids mapped to their index in the bindings array
        val sViewsWithIds: SparseIntArray = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.back_view, 5)
            sViewsWithIds.put(R.id.vp_preview, 6)
            sViewsWithIds.put(R.id.share_view, 7)
        }
    }

    init {
        mDirtyFlags = -1L
        (bindings[0] as ConstraintLayout).setTag(null)
        mBackView.setTag(null)
        mDeleteView.setTag(null)
        mEditView.setTag(null)
        mShareView.setTag(null)
        setRootTag(root)
        // Ids 4, 2, 3, 1 must stay in step with the branches in onClick; a mismatch would route a
        // click to the wrong action.
        mBackCallback = OnClickListener(this, 4)
        mEditCallback = OnClickListener(this, 2)
        mDeleteCallback = OnClickListener(this, 3)
        mShareCallback = OnClickListener(this, 1)
        invalidateAll()
    }
    /**
     * Overwrites the flags with 0x2, dropping a pending 0x1, which executeBindings does not use
     * anyway.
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
     * Accepts only id 1, the DeleteAction state; other ids return false.
     */
    public override fun setVariable(variableId: Int, variable: Any?): Boolean  {
        var variableSet: Boolean = true
        if (1 == variableId) {
            setState(variable as PreActivity.DeleteAction?)
        }
        else {
            variableSet = false
        }
        return variableSet
    }

    /**
     * No fields are observed, so changes are always reported as unhandled.
     */
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return false
    }
}
