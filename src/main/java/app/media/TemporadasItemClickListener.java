package app.media;

/**
 * What a season row's click goes to: the seasons screen's SeasonClickHandler.
 */
public interface TemporadasItemClickListener {
}
