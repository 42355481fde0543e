/*
 * Declares one callback for a page being shown and one for it being hidden.
 */
package com.galtator.openapp.ui.view.viewpager;

public interface PageLifecycleListener {
    void onPageShown();

    void onPageHidden();
}
