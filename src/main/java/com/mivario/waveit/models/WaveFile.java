/*
 * Holds a File reference and is the reply type of the multipart upload call in UploadRequest.
 */
package com.mivario.waveit.models;

import java.io.File;

public class WaveFile {
    File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
