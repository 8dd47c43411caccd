package com.elrerel.upload;

/**
 * Eén upload: het bestand dat naar de server gaat.
 */
public class Upload {
    /**
     * processFileBeforeUpload sets this to the location of the prepared copy.
     */
    private String fileToBeUploaded;

    public String getFileToBeUploaded() {
        return fileToBeUploaded;
    }

    public void setFileToBeUploaded(String fileToBeUploaded) {
        this.fileToBeUploaded = fileToBeUploaded;
    }
}
