package com.mivario.waveit.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A wave under its code. A sender sets the text, or one file's name and download URL a request;
 * the server answers all the files registered under the code in fileNames and filePaths.
 */
public class WaveDTO {
    private String code;
    private String text;
    private String fileName;
    private String filePath;
    private List<String> fileNames = new ArrayList<>();
    private List<String> filePaths = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }
}
