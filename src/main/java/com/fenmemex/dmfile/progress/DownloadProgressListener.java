package com.fenmemex.dmfile.progress;

/**
 * Told the progress of the files the server writes into the work area.
 */
public interface DownloadProgressListener {
    void start(long total);

    void end();

    void startFile(String path);

    void processed(long bytes);

    void endFile(String path, int status);
}
