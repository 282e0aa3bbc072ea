/*
 * Finds the trim screen's views by id and hands them to the base class fields. The layout binds no
 * values, so the dirty-flag cycle only sets and clears one bit, and executeBindings writes nothing
 * to the views.
 */
package com.bratalia.longscreenshot.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.bratalia.longscreenshot.R;

import com.bratalia.longscreenshot.ui.view.stitch.TrimBottomView;
import com.bratalia.longscreenshot.ui.view.stitch.TrimTopView;

public class ActivityStitchTrimBindingImpl extends ActivityStitchTrimBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Each id maps to a slot in the 9-slot array. Slot 0 is the root layout, which mapBindings
        // locates without this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.trim_app_bar, 1);
        sViewsWithIds.put(R.id.trim_toolbar, 2);
        sViewsWithIds.put(R.id.trim_title_text, 3);
        sViewsWithIds.put(R.id.trim_confirm_text, 4);
        sViewsWithIds.put(R.id.top, 5);
        sViewsWithIds.put(R.id.image_right, 6);
        sViewsWithIds.put(R.id.bottom_view, 7);
        sViewsWithIds.put(R.id.image_left, 8);
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;

    public ActivityStitchTrimBindingImpl(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 9, null, sViewsWithIds));
    }

    private ActivityStitchTrimBindingImpl(View view, DataBindingComponent bindingComponent, Object[] bindings) {
        // Fields take their views by slot number, not by table order. For example, slot 8
        // (image_left) becomes imageLeft and slot 4 (trim_confirm_text) becomes titleText. The
        // root at slot 0 must be a ConstraintLayout, or the cast below throws.
        super(bindingComponent, view, (ImageView) bindings[8], (ImageView) bindings[6],
                (TrimBottomView) bindings[7], (TextView) bindings[4], (Toolbar) bindings[2],
                (TrimTopView) bindings[5]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag. It keeps hasPendingBindings true until the next
            // executeBindings clears it.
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
        // Stores nothing and returns true for any variable id.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public final void executeBindings() {
        // Only clearing the flag is needed, because no view here depends on a variable.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
