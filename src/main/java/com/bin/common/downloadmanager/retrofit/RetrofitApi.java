/*
 * Retrofit service with one GET to a caller-given full URL; @Streaming lets the body be read as a
 * stream rather than buffered whole.
 */
package com.bin.common.downloadmanager.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RetrofitApi {
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

}
