/*
 * Retrofit endpoint that fetches a wave by the code given, which is substituted into the URL path.
 */
package com.mivario.waveit.requests;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface GetRequestInterface {
    @GET("/waves/{code}")
    Call<ServerResponse> getWave(@Path("code") String code);
}
