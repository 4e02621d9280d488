package app.cyneren;

import annotations.Get;
import annotations.GetRequest;
import annotations.Query;

import client.Call;

public interface CategoryService {

    /**
     * Sends the category id as the "categoria" query parameter and returns the raw body as a
     * String.
     */
    @Get
    @GetRequest("LiveCategories3.php")
    Call<String> loadCategories(@Query("categoria") String categoryId);

}
