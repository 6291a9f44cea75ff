/* Stand-in for PRDownloader's download error (com.downloader), which no registry here serves. */
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
