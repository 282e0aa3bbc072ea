/*
 * Binds the long screenshot screen's two cards to a click handler. setHandler only stores the
 * handler; the cards' click listeners are attached on the full-rebind pass. onClick uses the
 * source id given to each callback to pick which handler method to call. No fields are observed,
 * so the dirty flags only track the handler and the full rebind.
 */
package com.bratalia.longscreenshot.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.ui.fragment.LongScreenshotFragment
import callback.OnClickListener as ClickCallback

open class FragmentLongScreenshotBindingImpl : FragmentLongScreenshotBinding, ClickCallback.Listener {

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        /**
         * These 12 ids fill slots 3 to 14 of the 15-slot array from mapBindings. Slots 0 to 2 hold
         * the root layout and the two cards.
         */
        init {
            sViewsWithIds.put(R.id.preview_layout, 3)
            sViewsWithIds.put(R.id.long_auto_title, 4)
            sViewsWithIds.put(R.id.share_image, 5)
            sViewsWithIds.put(R.id.save_image, 6)
            sViewsWithIds.put(R.id.bottom_layout, 7)
            sViewsWithIds.put(R.id.zoom_in_image, 8)
            sViewsWithIds.put(R.id.long_manual_title, 9)
            sViewsWithIds.put(R.id.zoom_out_image, 10)
            sViewsWithIds.put(R.id.close_image, 11)
            sViewsWithIds.put(R.id.linear, 12)
            sViewsWithIds.put(R.id.long_tools_divider, 13)
            sViewsWithIds.put(R.id.long_tools_title, 14)
        }
    }

    // listeners
    @Nullable
    val mLongShotCallback: ClickCallback
    @Nullable
    val mAutoShotCallback: ClickCallback

    constructor(
        @NonNull
        root: View,
        @Nullable
        bindingComponent: DataBindingComponent?
    ) :
            this(
                bindingComponent,
                root,
                ViewDataBinding.mapBindings(
                    bindingComponent,
                    root,
                    15,
                    null,
                    sViewsWithIds
                )
            )

    private constructor(
        @Nullable
        bindingComponent: DataBindingComponent?,
        @NonNull
        root: View,
        @NonNull
        bindings: Array<Any?>
    ) : super(
        bindingComponent, root,
        bindings[5] as ImageView,
        bindings[6] as ImageView,
        bindings[1] as CardView,
        bindings[2] as CardView,
        bindings[0] as ConstraintLayout,
        bindings[12] as LinearLayout,
        bindings[3] as LinearLayout,
        bindings[7] as LinearLayout,
        bindings[8] as ImageView,
        bindings[10] as ImageView,
        bindings[11] as ImageView
    ) {
        this.mDirtyFlags = -1
        this.shareCard.setTag(null)
        this.saveCard.setTag(null)
        this.rootLayout.setTag(null)
        setRootTag(root)
        // listeners
        mLongShotCallback = ClickCallback(this, 2)
        mAutoShotCallback = ClickCallback(this, 1)
        invalidateAll()
    }

    final override fun invalidateAll() {
        synchronized(this) {
            // Bit 0x2 is the only bit executeBindings checks, so only this pass attaches the card
            // listeners.
            mDirtyFlags = 0x2L
        }
        requestRebind()
    }

    final override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return if (mDirtyFlags != 0L) {
                true
            } else false
        }
    }

    /**
     * No LiveData or observable field is registered, so no field change ever asks for a rebind.
     */
    final override fun onFieldChange(localFieldId: Int, Object: Any?, fieldId: Int): Boolean {
        return false

    }


    /**
     * Only variable id 1, the handler, is accepted; any other id returns false.
     */
    final override fun setVariable(variableId: Int, @Nullable variable: Any?): Boolean {
        var variableSet = true
        if (1 == variableId) {
            setHandler(variable as LongScreenshotFragment.EmptyClickStub?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    /**
     * Bit 0x1 leads to a rebind pass that changes no view. onClick reads mHandler when a card is
     * tapped, so a new or null handler applies at once.
     */
    final override fun setHandler(@Nullable handler: LongScreenshotFragment.EmptyClickStub?) {
        this.mHandler = handler
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(1)
        super.requestRebind()
    }

    final override fun executeBindings() {
        var dirtyFlags = 0L
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }

        // Listeners are attached only on a full rebind, and the callback objects themselves never
        // change.
        if (dirtyFlags and 0x2L != 0L) {
            this.shareCard.setOnClickListener(mAutoShotCallback)
            this.saveCard.setOnClickListener(mLongShotCallback)
        }
    }


    // sourceId 1: auto shot card, sourceId 2: long shot card
    final override fun onClick(sourceId: Int, view: View) {
        // Any other sourceId is ignored, and a null handler makes the click do nothing.
        if (sourceId == 1) {
            val handler = mHandler
            if (handler != null) {
                handler.onAutoShotClick(view)
            }
        } else if (sourceId == 2) {
            val handler = mHandler
            if (handler != null) {
                handler.onLongShotClick(view)
            }
        }
    }

    // dirty flag: 0x1 handler, 0x2 invalidate all
    var mDirtyFlags: Long = 0

}
