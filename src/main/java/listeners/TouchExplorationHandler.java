package listeners;

import app.dropdown.TouchExplorationListener;

/**
 * Hands the dropdown whose end icon follows touch exploration to a DropdownTouchListener.
 */
public final class TouchExplorationHandler implements TouchExplorationListener {
    public final Object owner;

    public TouchExplorationHandler(Object owner) {
        this.owner = owner;
    }
}
