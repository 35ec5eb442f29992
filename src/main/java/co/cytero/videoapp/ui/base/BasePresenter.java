/*
 * Presenter base holding the router its view hands in and two groups of Rx subscriptions with
 * different lifetimes. Work registered through disposeOnHide ends when the view stops being
 * visible; work registered through disposeOnDetached lasts until onDetached, which ends both. The
 * other lifecycle hooks are empty defaults.
 */
package co.cytero.videoapp.ui.base;

import android.content.res.Resources;

import co.cytero.core.BaseCyteroApplication;
import co.cytero.videoapp.ui.IRouter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter<R extends IRouter> implements IPresenter<R> {
    private R mRouter;
    private final CompositeDisposable mDetachDisposable = new CompositeDisposable();
    private final CompositeDisposable mHideDisposable = new CompositeDisposable();

    /**
     * Null while the host activity has no router of this type.
     */
    public R getRouter() {
        return mRouter;
    }

    @Override
    public void setRouter(R router) {
        mRouter = router;
    }

    protected Resources getResources() {
        // Taken from the application instance, so presenters can read resources without a Context
        // of their own.
        return BaseCyteroApplication.getBaseInstance().getResources();
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onShown() {
    }

    /**
     * Hiding disposes what was registered with disposeOnHide.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            mHideDisposable.clear();
        }
    }

    @Override
    public void onDetached() {
        mHideDisposable.clear();
        // clear keeps both containers usable, so a presenter attached again can register new work.
        mDetachDisposable.clear();
    }

    protected void disposeOnDetached(Disposable disposable) {
        mDetachDisposable.add(disposable);
    }

    protected void disposeOnHide(Disposable disposable) {
        mHideDisposable.add(disposable);
    }
}
