package model;

/**
 * An entry of the guide's filter dialogs: a live category's id and title.
 */
public final class ProgramItem {
    public final String id;
    public final String title;

    public ProgramItem(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
