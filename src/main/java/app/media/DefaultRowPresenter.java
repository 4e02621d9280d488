package app.media;

/**
 * Adds nothing to androidx.leanback.widget.a_2; it exists only as its own type.
 */
public final class DefaultRowPresenter extends androidx.leanback.widget.a_2 {
}
