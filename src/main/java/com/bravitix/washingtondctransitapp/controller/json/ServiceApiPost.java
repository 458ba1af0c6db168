package com.bravitix.washingtondctransitapp.controller.json;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Form POST on a dynamic url; the WMATA key travels in the api_key header.
 */
public interface ServiceApiPost {
	@FormUrlEncoded
	@POST
	Call<ResponseBody> getData(@Url String url, @FieldMap Map<String, Object> params, @Header("api_key") String apiKey);
}
