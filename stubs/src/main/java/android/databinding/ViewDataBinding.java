// Stand-in for the data binding runtime's android.databinding.ViewDataBinding: keeps the root and
// the lifecycle owner; requestRebind runs the pending bindings on the main looper.
package android.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class ViewDataBinding {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final View mRoot;
    private LifecycleOwner mLifecycleOwner;
    private boolean mPending;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
        requestRebind();
    }

    protected abstract void executeBindings();

    /**
     * This posts whatever the lifecycle owner's state, while the library holds a rebind back until
     * the owner is at least started.
     */
    protected void requestRebind() {
        if (mPending) return;
        mPending = true;
        MAIN.post(this::executePendingBindings);
    }

    public void executePendingBindings() {
        if (!mPending) return;
        mPending = false;
        executeBindings();
    }
}
