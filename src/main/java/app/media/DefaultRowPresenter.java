package app.media;

/**
 * Adds nothing to androidx.leanback.widget.ListRowPresenter; it exists only as its own type.
 */
public final class DefaultRowPresenter extends androidx.leanback.widget.ListRowPresenter {
}
