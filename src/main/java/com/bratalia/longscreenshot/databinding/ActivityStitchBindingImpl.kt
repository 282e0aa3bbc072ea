/*
 * Binds the stitch screen's RecyclerView to the view model's resultBitmaps LiveData and to an item
 * action listener. Setters and LiveData changes each raise a dirty bit and request a rebind. On
 * the next executeBindings the LiveData is registered at local field 0 and its list is read. The
 * first bind with a non-null list builds the layout manager, divider, StitchAdapter and touch
 * helper. Later binds only swap the adapter's data and refresh it.
 */
package com.bratalia.longscreenshot.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.adapter.ItemTouchHelperCallback
import com.bratalia.longscreenshot.adapter.StitchAdapter
import com.bratalia.longscreenshot.ui.viewmodel.StitchViewModel

class ActivityStitchBindingImpl private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : ActivityStitchBinding(
    bindingComponent,
    root,
    bindings[5] as TextView,
    bindings[3] as Toolbar
) {
    /**
     * Bits: 0x1 resultBitmaps changed, 0x2 viewModel set, 0x4 adapter set, 0x8 invalidateAll; for
     * example, setViewModel then a LiveData update gives 0x3, and 0x3 and 0xf is nonzero, so the
     * list is rebound.
     */
    var mDirtyFlags: Long
    val mRecyclerView: RecyclerView

    constructor(root: View, bindingComponent: DataBindingComponent?) :
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds))

    companion object {
        // view ids mapped to their index in the bindings array
        val sViewsWithIds: SparseIntArray = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.menu_toolbar, 2)
            sViewsWithIds.put(R.id.result_tv, 3)
            sViewsWithIds.put(R.id.result_layout, 4)
            sViewsWithIds.put(R.id.preview_result_tv, 5)
        }
    }

    /**
     * notifyPropertyChanged uses 4, the same id that setVariable maps to setAdapter.
     */
    override fun setAdapter(adapter: StitchAdapter.ItemActionListener?) {
        mAdapter = adapter
        synchronized(this) {
            mDirtyFlags =  mDirtyFlags or 0x4L
        }
        notifyPropertyChanged(4)
        super.requestRebind()
    }

    /**
     * Raises bit 0x2 but notifies id 5, the id setVariable uses for the view model.
     */
    override fun setViewModel(viewModel: StitchViewModel?) {
        mViewModel = viewModel
        synchronized(this) {
            mDirtyFlags =  mDirtyFlags or 0x2L
        }
        notifyPropertyChanged(5)
        super.requestRebind()
    }

    public override fun executeBindings() {
        var viewModelResultBitmapsGetValue: java.util.ArrayList<*>? = null
        val dirtyFlags: Long
        synchronized(this) {
            dirtyFlags =  mDirtyFlags
            mDirtyFlags =  0
        }
        var viewModel: StitchViewModel? = this.viewModel
        val adapter: StitchAdapter.ItemActionListener? = this.adapter
        var viewModelResultBitmapsValue: MutableLiveData<*>? = null
        // 0xf covers all four bits, so any pending change re-reads resultBitmaps and its current
        // value.
        if (dirtyFlags and 0xfL != 0L) {
            if (viewModel != null) {
                // read viewModel.resultBitmaps
                viewModelResultBitmapsValue =  viewModel.resultBitmaps
            }
            // Registers the LiveData as local field 0 so its updates arrive in onFieldChange;
            // passing null clears a previous registration.
            updateLiveDataRegistration(0, viewModelResultBitmapsValue)
            if (viewModelResultBitmapsValue != null) {
                // read viewModel.resultBitmaps.getValue()
               viewModelResultBitmapsGetValue  = viewModelResultBitmapsValue.value as java.util.ArrayList<*>?
            }
        }
        if (dirtyFlags and 0xfL != 0L) {
            val recyclerView = mRecyclerView
            // With a null list the RecyclerView is left as it was, including on the first bind.
            if (viewModelResultBitmapsGetValue != null) {
                // the list is set up on the first bind; later binds only swap its data
                if (recyclerView.adapter != null && recyclerView.layoutManager != null) {
                    // The cast assumes the adapter is the StitchAdapter created below; any other
                    // adapter type throws here.
                    val stitchAdapter = recyclerView.adapter as StitchAdapter
                    stitchAdapter.dataList = viewModelResultBitmapsGetValue
                    stitchAdapter.notifyDataSetChanged()
                } else {
                    val context = recyclerView.context
                    // Vertical, not reversed; the divider runs vertically too.
                    recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    recyclerView.setHasFixedSize(true)
                    recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                    val stitchAdapter = StitchAdapter()
                    recyclerView.adapter = stitchAdapter
                    // The listener is handed over only when the list is first set up; a listener
                    // set on a later pass does not reach the existing StitchAdapter.
                    if (adapter != null) {
                        stitchAdapter.listener = adapter
                    }
                    // The touch helper is tied to this adapter and attached once, alongside the
                    // first setup.
                    val callback = ItemTouchHelperCallback(stitchAdapter)
                    ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
                    stitchAdapter.dataList = viewModelResultBitmapsGetValue
                    stitchAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Assigns 0x8 rather than ORing, discarding any other pending bits; the 0xf mask still
     * triggers a full rebind.
     */
    public override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags =  0x8L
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
     * Maps id 5 to the view model and id 4 to the adapter listener; any other id returns false.
     */
    public override fun setVariable(variableId: Int, variable: Any?): Boolean  {
        var variableSet: Boolean = true
        if (5 == variableId) {
            setViewModel(variable as StitchViewModel?)
        }
        else if (4 == variableId) {
            setAdapter(variable as StitchAdapter.ItemActionListener?)
        }
        else {
            variableSet = false
        }
        return variableSet
    }

    /**
     * Only local field 0, the resultBitmaps LiveData registered in executeBindings, is handled.
     */
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeViewModelResultBitmaps(`object` as MutableLiveData<*>?, fieldId)
            }
        }
        return false
    }
    /**
     * For field id 0 it raises bit 0x1 and returns true, so a rebind follows; any other field id
     * is ignored.
     */
    private fun onChangeViewModelResultBitmaps(viewModelResultBitmaps: MutableLiveData<*>?, fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    mDirtyFlags =  mDirtyFlags or 1L
                }
                return true
            }
        }
        return false
    }

    /**
     * Starts with every bit set; invalidateAll then replaces this with 0x8 before the first bind.
     */
    init {
        mDirtyFlags = -1L
        (bindings[0] as ConstraintLayout).setTag(null)
        // The RecyclerView is index 1 of the bindings array and is kept here for executeBindings.
        mRecyclerView = bindings[1] as RecyclerView
        mRecyclerView.setTag(null)
        setRootTag(root)
        invalidateAll()
    }
}
