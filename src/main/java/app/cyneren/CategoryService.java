/*
 * Retrofit service that fetches category data as a raw String for one category id.
 */
package app.cyneren;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CategoryService {

    @GET("LiveCategories3.php")
    Call<String> loadCategories(@Query("categoria") String categoryId);

}
