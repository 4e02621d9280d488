/*
 * Mirrors whether the owner's focus view holds focus into the container's activated state,
 * re-checked on every focus change in the view tree.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class FocusActivatedListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final ViewGroup container;
    public final FocusOwner owner;

    public FocusActivatedListener(ViewGroup viewGroup, FocusOwner focusOwner) {
        this.container = viewGroup;
        this.owner = focusOwner;
    }

    // Keeps the container activated while the owner's view holds the focus
    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View view, View view2) {
        // Both arguments are ignored, so any focus move anywhere in the tree re-syncs the state
        // from the focus view.
        this.container.setActivated(this.owner.focusView.hasFocus());
    }
}
