/*
 * Builds a Retrofit client whose UploadRequest calls go to Constants.BASE_UPLOAD_URL, with Gson
 * converting bodies to and from objects; each call creates a new Retrofit instance.
 */
package com.mivario.waveit.requests;

import com.mivario.waveit.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadRequestBuilder {
    /**
     * The upload client on Constants.BASE_UPLOAD_URL.
     */
    public static UploadRequest getUploadClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_UPLOAD_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(UploadRequest.class);
    }
}
