package app.media;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CyneRenService {
    /**
     * The guide comes back as a String wrapped in a Call, and parsing is left to the caller.
     */
    @FormUrlEncoded
    @POST("LiveGuide6.php")
    Call<String> fetchGuide(@Field("categoria") int category, @Field("user") int userId);
}
