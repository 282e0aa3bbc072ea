/*
 * Pushes MainViewModel state into the main screen's views and keeps those views current. Setting
 * the view model, or a change in any of its four observed LiveData values, ORs a bit into
 * mDirtyFlags and requests a rebind. executeBindings later reads the flags and resets them to zero
 * under the lock. For each view covered by a set bit, it rereads the values and writes them to the
 * title text, bottom navigation and pager. The flags are the state shared between the setters, the
 * change callbacks and the binding pass, which is why the code holds the instance lock whenever it
 * reads or writes them.
 */
package com.bratalia.longscreenshot.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.bratalia.longscreenshot.R;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.BottomNavigationView.OnNavigationItemSelectedListener;
import com.bratalia.longscreenshot.adapter.MyPagerAdapter;
import com.bratalia.longscreenshot.ui.viewmodel.MainViewModel;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Views that have an id but no bound value, each mapped to its slot in the array that
        // mapBindings fills. Slots 0 to 3 hold the bound views taken by the constructor, which
        // gives 7 slots in total.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.title_image, 6);
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel.bottomNavResId
        flag 1 (0x2L): viewModel.title
        flag 2 (0x4L): viewModel.position
        flag 3 (0x8L): viewModel.adapter
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;

    public ActivityMainBindingImpl(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Collects the layout's views into a 7-slot array, which the private constructor then
        // casts into the fields.
        this(view, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, view, 7, null, sViewsWithIds));
    }

    private ActivityMainBindingImpl(View view, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, view, (ConstraintLayout) bindings[0], (TextView) bindings[1],
                (BottomNavigationView) bindings[3], (ViewPager) bindings[2]);
        // Clears the tags by which mapBindings found these views. The root then gets this binding
        // as its tag through setRootTag.
        this.mainLayout.setTag(null);
        this.titleText.setTag(null);
        this.bottomNav.setTag(null);
        this.viewPager.setTag(null);
        this.setRootTag(view);
        // Marks everything dirty and schedules the first binding pass, so the views receive their
        // initial values even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x20 is the catch-all bit. Every mask tested in executeBindings includes it, so a
            // full invalidation rebinds every view, and it is the only case that sets the pager's
            // offscreen limit.
            mDirtyFlags = 0x20L;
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
        boolean variableSet = true;
        // Id 5 is the only variable this layout accepts. Any other id returns false, telling the
        // caller that the value was not applied.
        if (5 == variableId) {
            setViewModel((MainViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setViewModel(@Nullable MainViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x10 marks the view model itself as changed. Every mask in executeBindings
            // except the bare 0x20 check includes it, so a new view model causes all its fields to
            // be reread and their observers to be re-registered.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is bottomNavResId, 1 is
        // title, 2 is position and 3 is adapter. Only fieldId 0 marks a bit, and returning true
        // tells the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 : {
                boolean changed = false;
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                        changed = true;
                    }
                }
                return changed;
            }
            case 1 : {
                return onChangeViewModelTitle(fieldId);
            }
            case 2 : {
                return onChangeViewModelPosition(fieldId);
            }
            case 3 : {
                return onChangeViewModelAdapter(fieldId);
            }
        }
        return false;
    }
    /**
     * Bit 0x8 is covered only by the 0x38 mask, so an adapter change resets just the pager
     * adapter.
     */
    public final boolean onChangeViewModelAdapter(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 is picked up only by the 0x34 mask, so a position change moves the pager without
     * touching its adapter.
     */
    public final boolean onChangeViewModelPosition(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 is picked up only by the 0x32 mask, so a title change updates just the title text.
     */
    public final boolean onChangeViewModelTitle(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags in one locked step means a change that arrives during
            // this pass sets fresh bits, which are kept for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelTitleGetValue = null;
        MyPagerAdapter viewModelAdapterGetValue = null;
        Integer viewModelPositionGetValue = null;
        LiveData<String> viewModelTitle = null;
        LiveData<Integer> viewModelBottomNavResId = null;
        LiveData<Integer> viewModelPosition = null;
        LiveData<MyPagerAdapter> viewModelAdapter = null;
        MainViewModel viewModel = mViewModel;
        ViewPager.OnPageChangeListener viewModelOnPageChangeListener = null;
        Integer viewModelBottomNavResIdGetValue = null;
        OnNavigationItemSelectedListener viewModelOnBottomNavigationItemSelectedListener = null;

        // Example: a title change leaves dirtyFlags at 0x2. Since 0x2 & 0x38 is 0, this block and
        // the adapter update are skipped, while 0x2 & 0x32 is nonzero, so the title block runs.
        if ((dirtyFlags & 0x38L) != 0) {
                if (viewModel != null) {
                    // read viewModel.adapter
                    viewModelAdapter = viewModel.adapter;
                }
                // Registering slot 3 observes the adapter LiveData, so its changes reach
                // onFieldChange. With a null view model, the null passed here drops any earlier
                // observer.
                updateLiveDataRegistration(3, viewModelAdapter);

                if (viewModelAdapter != null) {
                    // read viewModel.adapter.getValue()
                    viewModelAdapterGetValue = viewModelAdapter.getValue();
                }
        }
        if ((dirtyFlags & 0x34L) != 0) {
                if (viewModel != null) {
                    // read viewModel.position
                    viewModelPosition = viewModel.position;
                }
                updateLiveDataRegistration(2, viewModelPosition);

                if (viewModelPosition != null) {
                    // read viewModel.position.getValue()
                    viewModelPositionGetValue = viewModelPosition.getValue();
                }
        }
        if ((dirtyFlags & 0x32L) != 0) {
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.title;
                }
                updateLiveDataRegistration(1, viewModelTitle);

                if (viewModelTitle != null) {
                    // read viewModel.title.getValue()
                    viewModelTitleGetValue = viewModelTitle.getValue();
                }
        }
        if ((dirtyFlags & 0x31L) != 0) {
                if (viewModel != null) {
                    // read viewModel.bottomNavResId
                    viewModelBottomNavResId = viewModel.bottomNavResId;
                }
                updateLiveDataRegistration(0, viewModelBottomNavResId);

                if (viewModelBottomNavResId != null) {
                    // read viewModel.bottomNavResId.getValue()
                    viewModelBottomNavResIdGetValue = viewModelBottomNavResId.getValue();
                }
        }
        // The two listeners are plain fields, not LiveData, so they are reread only when the view
        // model is replaced or everything is invalidated.
        if ((dirtyFlags & 0x30L) != 0) {
                if (viewModel != null) {
                    // read viewModel.onPageChangeListener
                    viewModelOnPageChangeListener = viewModel.onPageChangeListener;
                    // read viewModel.onBottomNavigationItemSelected
                    viewModelOnBottomNavigationItemSelectedListener = viewModel.onBottomNavigationItemSelected;
                }
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelTitleGetValue);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // With no view model, both listeners are set to null, which detaches any listeners set
            // earlier.
            this.bottomNav.setOnNavigationItemSelectedListener(viewModelOnBottomNavigationItemSelectedListener);
            this.viewPager.setOnPageChangeListener(viewModelOnPageChangeListener);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // safeUnbox turns a null Integer into 0. A missing view model or an unset
            // bottomNavResId therefore selects item id 0 instead of throwing.
            this.bottomNav.setSelectedItemId(ViewDataBinding.safeUnbox(viewModelBottomNavResIdGetValue));
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // This fixed value is applied only on full invalidation, because no observed value
            // feeds it.
            this.viewPager.setOffscreenPageLimit(2);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            this.viewPager.setAdapter(viewModelAdapterGetValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // Runs after setAdapter in the same pass, so when both have changed, the page index
            // applies to the new adapter. A null position becomes page 0 through safeUnbox.
            this.viewPager.setCurrentItem(ViewDataBinding.safeUnbox(viewModelPositionGetValue));
        }
    }
}
