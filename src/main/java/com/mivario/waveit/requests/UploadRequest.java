/*
 * Retrofit declaration of the file upload: a single multipart part is posted to the PHP upload
 * script, and the reply is mapped to WaveFile.
 */
package com.mivario.waveit.requests;

import com.mivario.waveit.models.WaveFile;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadRequest {
    @Multipart
    @POST("/wave/api/UploadToServer.php")
    Call<WaveFile> uploadFile(@Part MultipartBody.Part file);

}
