/*
 * Finds a stitch list item's views by id and passes them to the base class fields. With no bound
 * values, its dirty flag is set once on creation and cleared by the first binding pass.
 */
package com.bratalia.longscreenshot.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.bratalia.longscreenshot.R;

public class ItemStitchBindingImpl extends ItemStitchBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 5 of the 6-slot array. Slot 0 is the root, which mapBindings locates without
        // this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.remove_icon, 1);
        sViewsWithIds.put(R.id.image_right, 2);
        sViewsWithIds.put(R.id.root_layout, 3);
        sViewsWithIds.put(R.id.item_layout, 4);
        sViewsWithIds.put(R.id.image_left, 5);
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;

    public ItemStitchBindingImpl(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 6, null, sViewsWithIds));
    }

    private ItemStitchBindingImpl(View view, DataBindingComponent bindingComponent, Object[] bindings) {
        // Fields take their views by slot: slot 5 (image_left) becomes thumbnail, slot 2
        // (image_right) becomes checkIcon, slot 3 (root_layout) becomes rootLayout and slot 1
        // (remove_icon) becomes removeIcon. Slot 4 (item_layout) is found but kept in no field.
        // The root at slot 0 must be a RelativeLayout, or the cast throws.
        super(bindingComponent, view, (ImageView) bindings[5], (ImageView) bindings[2],
                (RelativeLayout) bindings[3], (ImageView) bindings[1]);
        ((RelativeLayout) bindings[0]).setTag(null);
        this.setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 keeps hasPendingBindings true until executeBindings clears it.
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
        // Stores nothing and returns true for any id.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public final void executeBindings() {
        // Only clearing the flag is needed, because no view depends on a variable.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
