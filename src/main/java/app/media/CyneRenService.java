package app.media;

public interface CyneRenService {
    /**
     * The guide comes back as a String wrapped in q6.b_2, and parsing is left to the caller.
     */
    @s6.e_2
    @s6.o_2("LiveGuide6.php")
    q6.b_2<String> fetchGuide(@s6.c_2("categoria") int category, @s6.c_2("user") int userId);
}
