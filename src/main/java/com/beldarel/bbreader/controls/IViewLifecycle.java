/*
 * Hooks for a view to learn it was created, activated, deactivated or disposed, and to report its
 * id.
 */
package com.beldarel.bbreader.controls;

public interface IViewLifecycle {

    public abstract void onViewDeactived();

    public abstract void onViewActived();

    public abstract void onViewDisposed();

    public abstract void onViewCreated();

    String getViewId();

}
