package app.dropdown;

/**
 * The holder a DropdownTouchListener wraps.
 */
public interface TouchExplorationListener {
}
