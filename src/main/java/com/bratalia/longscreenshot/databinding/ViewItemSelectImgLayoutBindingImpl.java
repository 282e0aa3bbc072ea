/*
 * Locates the image-select item's views by id but keeps none of them in fields, and only the root
 * card is touched, to clear its tag. The single dirty bit is set on creation and cleared by
 * executeBindings, which writes nothing to any view.
 */
package com.bratalia.longscreenshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.bratalia.longscreenshot.R;

public class ViewItemSelectImgLayoutBindingImpl extends ViewItemSelectImgLayoutBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 4 of the 5-slot array. The views found there are not stored anywhere.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_thumb, 1);
        sViewsWithIds.put(R.id.iv_gif_icon, 2);
        sViewsWithIds.put(R.id.tv_order, 3);
        sViewsWithIds.put(R.id.tv_duration, 4);
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;

    public ViewItemSelectImgLayoutBindingImpl(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 5, null, sViewsWithIds));
    }

    private ViewItemSelectImgLayoutBindingImpl(View view, DataBindingComponent bindingComponent, Object[] bindings) {
        // The root at slot 0 is cast to CardView, so the layout's root must be a CardView, or
        // construction fails with a ClassCastException.
        super(bindingComponent, view);
        ((CardView) bindings[0]).setTag(null);
        this.setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // One bit is enough, because only a full invalidation can mark this binding dirty.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id reports success, even though no variable is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public final void executeBindings() {
        // Only clearing the flag is needed, because nothing is bound to any view.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
