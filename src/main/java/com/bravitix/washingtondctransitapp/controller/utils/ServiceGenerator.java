package com.bravitix.washingtondctransitapp.controller.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/**
 * Builds Retrofit services on the address that Utils.setServiceUrl set last. Answers are
 * delivered on the main thread.
 */
public class ServiceGenerator {

    public <S> S createService(Class<S> serviceClass) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.serviceUrl)
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(serviceClass);
    }
}
