/*
 * Pairs a season's display title with its numeric id; both fields are mutable.
 */
package app.media;

public final class SeasonItem {
    public int id;
    public String title;

    public SeasonItem(String str, int i) {
        this.title = str;
        this.id = i;
    }
}
