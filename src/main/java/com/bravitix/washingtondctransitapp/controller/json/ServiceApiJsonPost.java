package com.bravitix.washingtondctransitapp.controller.json;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * POST of a JSON body on a dynamic url; the WMATA key travels in the api_key header.
 */
public interface ServiceApiJsonPost {
	@POST
	Call<ResponseBody> getData(@Url String url, @Body RequestBody body, @Header("api_key") String apiKey);
}
