/*
 * Uploads one local file to the upload script asynchronously. It wraps the file in a request body,
 * then in a multipart part, and enqueues the call built by UploadRequestBuilder's client.
 */
package com.mivario.waveit.requests;

import com.mivario.waveit.models.WaveFile;
import com.mivario.waveit.utils.Utils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

public class UploadService {
    public void uploadFile(File file, Callback<WaveFile> callback) {
        // The media type is built from the file's extension through Utils.getFileExtension.
        UploadRequest uploadClient = UploadRequestBuilder.getUploadClient();
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse(Utils.getFileExtension(file.getAbsolutePath())),
                        file
                );

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("uploaded_file", file.getName(), requestFile);

        Call<WaveFile> uploadResult = uploadClient.uploadFile(body);
        // enqueue runs the request off the calling thread and reports success or failure through
        // the caller's callback. This method returns before the upload finishes.
        uploadResult.enqueue(callback);
    }
}
