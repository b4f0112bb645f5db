package com.mivario.waveit.models;

/**
 * One row of a file list: the file's name and its path.
 */
public class RowItem {
    private String fileName;
    private String filePath;

    public RowItem(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
