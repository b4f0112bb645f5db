/*
 * Retrofit endpoint that posts a ServerRequest as the body to /waves and hands back the raw,
 * unparsed response body.
 */
package com.mivario.waveit.requests;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PostRequestInterface {
    @POST("/waves")
    Call<ResponseBody> saveWave(@Body ServerRequest serverRequest);
}
