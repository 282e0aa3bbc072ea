/*
 * Binds the gallery screen's views to an AppViewModel, a refresh listener and a click handler, and
 * keeps those views in step with the view model's LiveData. Each setter and each LiveData change
 * sets a bit in mDirtyFlags and asks for a rebind. executeBindings later takes and clears those
 * bits and updates only the views whose bits are set. LiveData changes arrive through
 * onFieldChange, keyed by the slot number passed to updateLiveDataRegistration. Clicks on the card
 * go through mCallback to onClick, which reads mHandler at the moment of the click.
 */
package com.bratalia.longscreenshot.databinding

import android.util.SparseIntArray
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LayoutAnimationController
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.adapter.GalleryListAdapter
import com.bratalia.longscreenshot.ui.fragment.GalleryFragment
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import callback.OnClickListener as ClickCallback

open class FragmentGalleryBindingImpl : FragmentGalleryBinding, ClickCallback.Listener {

    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray()

        init {
            // These ids fill slots 5 to 8 of the 9-slot bindings array. Only content_layout (slot
            // 7) and empty_text (slot 8) are passed on to the superclass.
            sViewsWithIds.put(R.id.gallery_hint_icon, 5)
            sViewsWithIds.put(R.id.gallery_hint_text, 6)
            sViewsWithIds.put(R.id.content_layout, 7)
            sViewsWithIds.put(R.id.empty_text, 8)
        }
    }

    // views
    @NonNull
    val swipeRefresh: SwipeRefreshLayout
    @NonNull
    val recyclerView: RecyclerView
    @NonNull
    val emptyView: LinearLayout

    // listeners
    @Nullable
    val mCallback: ClickCallback

    /**
     * Maps the root's view tree into a 9-slot array (indices 0 to 8) and hands it to the private
     * constructor, which casts each slot to its view type.
     */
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
                    9,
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
        bindings[0] as ConstraintLayout,
        bindings[7] as LinearLayout,
        bindings[1] as CardView,
        bindings[8] as TextView
    ) {
        // Starts with every bit set; invalidateAll below then replaces this with the single
        // full-rebind bit 0x40.
        this.mDirtyFlags = -1
        this.rootLayout.setTag(null)
        this.card.setTag(null)
        this.swipeRefresh = bindings[2] as SwipeRefreshLayout
        this.swipeRefresh.setTag(null)
        this.recyclerView = bindings[3] as RecyclerView
        this.recyclerView.setTag(null)
        this.emptyView = bindings[4] as LinearLayout
        this.emptyView.setTag(null)
        setRootTag(root)
        // listeners
        mCallback = ClickCallback(this, 1)
        // Schedules the first bind, which attaches the card and refresh listeners and reads every
        // LiveData of the current view model.
        invalidateAll()
    }

    final override fun invalidateAll() {
        synchronized(this) {
            // 0x40 is part of every mask checked in executeBindings, so the next pass refreshes
            // every view and any other pending bits are covered by it.
            mDirtyFlags = 0x40L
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
     * Called when a registered LiveData changes. Slot 0 (images) sets 0x1, slot 1 goes to
     * onChangeEventData and slot 2 goes to onChangeLoadingData. Only fieldId 0 returns true, which
     * tells the caller a rebind is needed.
     */
    final override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this)
                    {
                        mDirtyFlags = mDirtyFlags or 0x1L
                    }
                    return true
                }
                return false
            }
            1 -> {
                return onChangeEventData(fieldId)
            }
            2 -> {
                return onChangeLoadingData(fieldId)
            }
        }
        return false
    }

    /**
     * Handles slot 2, which executeBindings registers to hasImages. It marks bit 0x4, and only the
     * 0x64 checks read that bit.
     */
    fun onChangeLoadingData(
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this)
            {
                mDirtyFlags = mDirtyFlags or 0x4L
            }
            return true
        }
        return false
    }

    /**
     * Handles slot 1, which executeBindings registers to loadingChange.showDialog. Bit 0x2 drives
     * the swipe-refresh spinner through the 0x62 checks.
     */
    fun onChangeEventData(
        fieldId: Int
    ): Boolean {
        if (fieldId == 0) {
            synchronized(this)
            {
                mDirtyFlags = mDirtyFlags or 0x2L
            }
            return true
        }
        return false
    }

    /**
     * Variable ids 1, 2 and 5 map to the handler, the refresh listener and the view model. Any
     * other id sets nothing and returns false, and a value of the wrong type fails the cast.
     */
    final override fun setVariable(variableId: Int, @Nullable variable: Any?): Boolean {
        var variableSet = true
        if (1 == variableId) {
            setHandler(variable as GalleryFragment.PickImageClick?)
        } else if (2 == variableId) {
            setFreshListener(variable as SwipeRefreshLayout.OnRefreshListener?)
        } else if (5 == variableId) {
            setViewModel(variable as AppViewModel?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    /**
     * Bit 0x8 appears in no mask in executeBindings. The new handler still takes effect because
     * onClick reads mHandler at click time.
     */
    final override fun setHandler(@Nullable handler: GalleryFragment.PickImageClick?) {
        this.mHandler = handler
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        notifyPropertyChanged(1)
        super.requestRebind()
    }

    /**
     * Bit 0x10 makes the next pass set this listener, null included, on swipeRefresh through the
     * 0x50 check.
     */
    override fun setFreshListener(@Nullable freshListener: SwipeRefreshLayout.OnRefreshListener?) {
        this.mFreshListener = freshListener
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        notifyPropertyChanged(2)
        super.requestRebind()
    }

    /**
     * Bit 0x20 is in masks 0x61, 0x62 and 0x64, so a new view model makes the next pass
     * re-register and reread all three LiveData.
     */
    final override fun setViewModel(@Nullable viewModel: AppViewModel?) {
        this.mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        notifyPropertyChanged(5)
        super.requestRebind()
    }

    @Suppress("UNCHECKED_CAST")
    final override fun executeBindings() {
        var dirtyFlags = 0L
        // Reading and clearing the flags under the lock means a change that lands while binding
        // runs sets fresh bits and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }

        var freshListener = mFreshListener
        var imagesDataViewmodelImages: List<*>? = null
        var eventValue = false
        var eventDataPeek: Boolean? = null
        var viewModel = mViewModel
        var hasImagesDataViewModelHasImages: Boolean? = null
        // 0x67 covers the view model, the three LiveData bits and the full rebind. The handler or
        // listener bits on their own skip all LiveData work.
        if (dirtyFlags and 0x67L != 0L) {


            if (dirtyFlags and 0x61L != 0L) {

                    val viewModelImages = viewModel?.images
                    // Re-registers slot 0 on each relevant pass so that the binding follows the
                    // current view model's LiveData, or null when there is no view model.
                    updateLiveDataRegistration(0, viewModelImages)


                    if (viewModelImages != null) {
                        imagesDataViewmodelImages = viewModelImages.value
                }
            }
            if (dirtyFlags and 0x64L != 0L) {

                    val viewModelHasImages = viewModel?.hasImages
                    updateLiveDataRegistration(2, viewModelHasImages)


                    if (viewModelHasImages != null) {
                        hasImagesDataViewModelHasImages = viewModelHasImages.value
                }
            }
            if (dirtyFlags and 0x62L != 0L) {

                    val viewModelState = viewModel?.loadingChange
                    val eventData = viewModelState?.showDialog
                    updateLiveDataRegistration(1, eventData)


                    if (eventData != null) {
                        eventDataPeek = eventData.value
                }


                    // A null or absent value unboxes to false, so the spinner is turned off.
                    eventValue = ViewDataBinding.safeUnbox(eventDataPeek)
            }
        }
        if (dirtyFlags and 0x40L != 0L) {
            // The card listener is set only on a full rebind; it forwards to onClick with source
            // id 1.
            this.card.setOnClickListener(mCallback)
        }
        if (dirtyFlags and 0x50L != 0L) {
            this.swipeRefresh.setOnRefreshListener(freshListener)
        }
        if (dirtyFlags and 0x62L != 0L) {
            this.swipeRefresh.setRefreshing(eventValue)
        }
        if (dirtyFlags and 0x61L != 0L) {
            val recyclerView = this.recyclerView
            // A null list leaves the RecyclerView as it is.
            if (imagesDataViewmodelImages != null) {
                // Once the first list has set up the grid, later lists only go to the existing
                // adapter, which is cast to GalleryListAdapter.
                if (recyclerView.adapter != null && recyclerView.layoutManager != null) {
                    (recyclerView.adapter as GalleryListAdapter).submitList(imagesDataViewmodelImages as List<Nothing>)
                } else {
                    // first list: set up the 3-column grid, the adapter and a scale-in layout animation
                    val context = recyclerView.context
                    val set = AnimationSet(true)
                    // Each cell grows from 10% to full size around its centre.
                    val animation: Animation = ScaleAnimation(
                        0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    animation.interpolator = DecelerateInterpolator()
                    animation.duration = 500L
                    set.addAnimation(animation)
                    set.duration = 500L
                    val controller = LayoutAnimationController(set)
                    // Each child starts 0.1 of the 500 ms duration, i.e. 50 ms, after the one
                    // before it, in layout order.
                    controller.delay = 0.1f
                    controller.order = LayoutAnimationController.ORDER_NORMAL
                    recyclerView.layoutAnimation = controller
                    // 3 spans, vertical, not reversed.
                    recyclerView.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
                    recyclerView.setHasFixedSize(true)
                    val adapter = GalleryListAdapter()
                    recyclerView.adapter = adapter
                    adapter.submitList(imagesDataViewmodelImages as List<Nothing>)
                    // Starts the scale-in animation so that it plays when the first list is laid
                    // out.
                    recyclerView.scheduleLayoutAnimation()
                }
            }
        }
        if (dirtyFlags and 0x64L != 0L) {
            // A null hasImages leaves the visibility unchanged. INVISIBLE keeps the empty view's
            // space in the layout.
            if (hasImagesDataViewModelHasImages != null) {
                this.emptyView.visibility =
                    if (hasImagesDataViewModelHasImages) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    /**
     * sourceId is not checked because mCallback is the only callback. Nothing happens while
     * mHandler is null.
     */
    final override fun onClick(sourceId: Int, view: View) {
        val handler = mHandler

        if (handler != null) {



            handler.pickImages()
        }
    }
    // dirty flag: 0x1 images, 0x2 events, 0x4 hasImages, 0x8 handler,
    // 0x10 freshListener, 0x20 viewModel, 0x40 invalidate all
    var mDirtyFlags: Long = 0

}
