// Stand-in for androidx.databinding.ViewDataBinding (databinding-runtime), which no registry here serves.
// It keeps the members the generated bindings of this app call: mapBindings fills the view slots from
// "binding_N" tags and then from the id map; LiveData and Observable registrations call onFieldChange and
// rebind; rebinds are posted once to the main thread and wait for the lifecycle owner to be started.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<View, ViewDataBinding> ROOTS = new WeakHashMap<>();

    private final View mRoot;
    private final Object[] mRegistered;
    private final Object[] mListeners;
    private LifecycleOwner mLifecycleOwner;
    private boolean mPendingRebind;
    private boolean mExecuting;
    private boolean mInRegistration;
    private final Runnable mRebind = () -> {
        mPendingRebind = false;
        executePendingBindings();
    };
    private final LifecycleEventObserver mStartListener = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mRegistered = new Object[localFieldCount];
        mListeners = new Object[localFieldCount];
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public View getRoot() {
        return mRoot;
    }

    /** The binding already made for this root view, or null. */
    public static ViewDataBinding getBinding(View root) {
        return ROOTS.get(root);
    }

    protected void setRootTag(View view) {
        ROOTS.put(view, this);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        if (mLifecycleOwner == owner) {
            return;
        }
        if (mLifecycleOwner != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mStartListener);
        }
        mLifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(mStartListener);
        }
        for (int i = 0; i < mRegistered.length; i++) {
            if (mRegistered[i] instanceof LiveData) {
                LiveData<?> liveData = (LiveData<?>) mRegistered[i];
                @SuppressWarnings("unchecked")
                Observer<Object> observer = (Observer<Object>) mListeners[i];
                liveData.removeObserver(observer);
                observe(liveData, observer);
            }
        }
    }

    public void executePendingBindings() {
        if (mExecuting) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mExecuting = true;
        try {
            executeBindings();
        } finally {
            mExecuting = false;
        }
    }

    protected void requestRebind() {
        if (mLifecycleOwner != null
                && !mLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (!mPendingRebind) {
            mPendingRebind = true;
            // The rebind is posted to a main-thread Handler here, while the library's class
            // schedules it on the next Choreographer frame.
            MAIN.post(mRebind);
        }
    }

    /** Does nothing: nothing in this app listens to a binding's own properties. */
    public void notifyPropertyChanged(int fieldId) {
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (!mInRegistration && onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    private boolean unregisterFrom(int localFieldId) {
        Object old = mRegistered[localFieldId];
        if (old == null) {
            return false;
        }
        if (old instanceof LiveData) {
            @SuppressWarnings("unchecked")
            Observer<Object> observer = (Observer<Object>) mListeners[localFieldId];
            ((LiveData<?>) old).removeObserver(observer);
        } else {
            ((Observable) old).removeOnPropertyChangedCallback((Observable.OnPropertyChangedCallback) mListeners[localFieldId]);
        }
        mRegistered[localFieldId] = null;
        mListeners[localFieldId] = null;
        return true;
    }

    private void observe(LiveData<?> liveData, Observer<Object> observer) {
        if (mLifecycleOwner == null) {
            return;
        }
        mInRegistration = true;
        try {
            ((LiveData<Object>) liveData).observe(mLifecycleOwner, observer);
        } finally {
            mInRegistration = false;
        }
    }

    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        if (liveData == null) {
            return unregisterFrom(localFieldId);
        }
        if (mRegistered[localFieldId] == liveData) {
            return false;
        }
        unregisterFrom(localFieldId);
        Observer<Object> observer = value -> handleFieldChange(localFieldId, liveData, 0);
        mRegistered[localFieldId] = liveData;
        mListeners[localFieldId] = observer;
        observe(liveData, observer);
        return true;
    }

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (observable == null) {
            return unregisterFrom(localFieldId);
        }
        if (mRegistered[localFieldId] == observable) {
            return false;
        }
        unregisterFrom(localFieldId);
        Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                handleFieldChange(localFieldId, sender, propertyId);
            }
        };
        mRegistered[localFieldId] = observable;
        mListeners[localFieldId] = callback;
        observable.addOnPropertyChangedCallback(callback);
        return true;
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    /**
     * Fills numBindings slots for the views under root: slot 0 is the root, a view tagged "binding_N"
     * goes to slot N, then a view whose id is in viewsWithIds goes to its slot if that is still empty.
     * Views under a root that carries a binding of its own are skipped.
     */
    public static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            Object includes, SparseIntArray viewsWithIds) {
        // includes is never read. The library's mapBindings uses it to make bindings for included
        // layouts, while here such a slot gets at most the plain View found by its tag or id.
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapTags(root, root, bindings);
        if (viewsWithIds != null) {
            mapIds(root, root, bindings, viewsWithIds);
        }
        return bindings;
    }

    private static void mapTags(View root, View view, Object[] bindings) {
        if (view != root && ROOTS.containsKey(view)) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            int index = Integer.parseInt(((String) tag).substring("binding_".length()));
            if (index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapTags(root, group.getChildAt(i), bindings);
            }
        }
    }

    private static void mapIds(View root, View view, Object[] bindings, SparseIntArray viewsWithIds) {
        if (view != root && ROOTS.containsKey(view)) {
            return;
        }
        int index = view.getId() > 0 ? viewsWithIds.get(view.getId(), -1) : -1;
        if (index >= 0 && index < bindings.length && bindings[index] == null && !(view.getTag() instanceof String
                && ((String) view.getTag()).startsWith("binding_"))) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapIds(root, group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }
}
