package com.bravitix.washingtondctransitapp.controller.json;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * GET on a dynamic url; the parameters go in the query string and the WMATA key in the api_key
 * header.
 */
public interface ServiceApiGet {
	@GET
	Call<ResponseBody> getData(@Url String url, @QueryMap Map<String, Object> params, @Header("api_key") String apiKey);
}
