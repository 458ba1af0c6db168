package com.bravitix.washingtondctransitapp.controller.json;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Multipart upload of one file part on a dynamic url.
 */
public interface FileUploadService {
	@Multipart
	@POST
	Call<ResponseBody> upload(@Url String url, @Header("api_key") String apiKey, @Part MultipartBody.Part file);
}
