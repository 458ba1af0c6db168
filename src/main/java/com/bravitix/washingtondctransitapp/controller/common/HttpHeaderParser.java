package com.bravitix.washingtondctransitapp.controller.common;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

/**
 * Cache entries made from a response whatever its cache headers say.
 */
public class HttpHeaderParser {

    /**
     * The entry is to be refreshed after softExpireMinutes and is no longer used after
     * expireMinutes, counted from now.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response, int softExpireMinutes, int expireMinutes) {
        long now = System.currentTimeMillis();
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = response.headers.get("ETag");
        entry.softTtl = now + softExpireMinutes * 60 * 1000L;
        entry.ttl = now + expireMinutes * 60 * 1000L;
        entry.serverDate = now;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
