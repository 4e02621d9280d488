/*
 * Mutable, public-field record of one title or episode. Other code passes it between screens:
 * NextEpisodeCountdown puts it in an Intent under "Movie". AutoPlayTimer writes season and
 * chapter, and PlayerEventListener reads type, statusCode, season and chapter. Nothing validates
 * the fields. toString builds a labelled debug string.
 */
package app.media;

import java.io.Serializable;

/**
 * Serializable is what lets it travel as an Intent extra; every field type must stay serializable.
 */
public final class Movie implements Serializable {
    public long movieId;
    public String title;
    public String info;
    public String description;
    public String videoUrl;
    public String extra;
    public String note;
    public int season;
    public int chapter;
    public String chapterTitle;
    public int statusCode;
    public int type;
    public int number;
    public int number2;
    public Long startTime;
    public String container;
    public boolean leftFlag;
    public boolean upFlag;
    public int number3;
    public int flags;
    public int selected;
    public String liveUrl;
    public String trailerUrl;
    public String subtitleUrl;

    /**
     * The ints would default to zero anyway; startTime matters because a boxed Long would
     * otherwise start as null.
     */
    public Movie() {
        this.season = 0;
        this.chapter = 0;
        this.statusCode = 0;
        this.type = 0;
        this.flags = 0;
        this.number = 0;
        this.number2 = 0;
        this.startTime = 0L;
        this.number3 = 0;
        this.selected = 0;
    }

    @Override
    public String toString()
    {

        // Labels don't always match field names, and several entries are fixed text; info, extra,
        // note, flags, selected, liveUrl, trailerUrl and subtitleUrl never appear.
        StringBuilder sb = new StringBuilder();
        sb.append("Movie");
        sb.append("{");
        sb.append("id=");
        sb.append(this.movieId);
        sb.append(", title='");
        sb.append(this.title);
        sb.append("'");
        sb.append(", description='");
        sb.append(this.description);
        sb.append("'");
        sb.append(", videoUrl='");
        sb.append(this.videoUrl);
        sb.append("'");
        sb.append(", subtituloUrl='");
        // Appending a null String writes the four characters null, so this entry always reads
        // subtituloUrl='null', as do trailer and liga below.
        sb.append((String) null);
        sb.append("'");
        sb.append(", subtituloActivado='0'");
        sb.append(", temporada='");
        sb.append(this.season);
        sb.append("'");
        sb.append(", capitulo='");
        sb.append(this.chapter);
        sb.append("'");
        sb.append(", tipo='");
        sb.append(this.type);
        sb.append("'");
        sb.append(", basic=''");
        sb.append(", ext=''");
        sb.append(", video2Url='nada'");
        sb.append(", numero='");
        sb.append(this.number);
        sb.append("'");
        sb.append(", cambiar='false'");
        sb.append(", trailer='");
        sb.append((String) null);
        sb.append("'");
        sb.append(", numero2='");
        sb.append(this.number2);
        sb.append("'");
        sb.append(", inicio='");
        sb.append(this.startTime);
        sb.append("'");
        sb.append(", liga='");
        sb.append((String) null);
        sb.append("'");
        sb.append(", contenedor='");
        sb.append(this.container);
        sb.append("'");
        sb.append(", izquierdar='");
        sb.append(this.leftFlag);
        sb.append("'");
        sb.append(", arriba='");
        sb.append(this.upFlag);
        sb.append("'");
        sb.append(", titlecap='");
        sb.append(this.chapterTitle);
        sb.append("'");
        sb.append(", numero3='");
        sb.append(this.number3);
        sb.append("'");
        sb.append("}");


        return sb.toString();
    }
}
