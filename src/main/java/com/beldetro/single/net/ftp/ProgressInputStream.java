/*
 * Wraps a file stream so that each read adds to a byte count and tells the upload listener
 * whenever the whole-number percentage changes. available and close pass straight through to the
 * wrapped stream.
 */
package com.beldetro.single.net.ftp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream of a file being uploaded that reports each whole percent read to the listener.
 */
public class ProgressInputStream extends InputStream {

    private static final String UPLOAD_LOADING = "文件正在上传";

    private final InputStream inputStream;
    private final FTP.UploadProgressListener listener;
    private final File localFile;
    private final long total;
    private long readSize = 0;
    /**
     * The last percent reported. Because it starts at 0, the listener first hears from the stream
     * at 1%.
     */
    private long process = 0;

    public ProgressInputStream(InputStream inputStream, FTP.UploadProgressListener listener, File localFile) {
        this.inputStream = inputStream;
        this.listener = listener;
        this.localFile = localFile;
        this.total = localFile.length();
    }

    @Override
    public int read() throws IOException {
        int b = inputStream.read();
        // -1 means end of stream and is not counted.
        if (b != -1) {
            progress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = inputStream.read(b, off, len);
        // count is -1 at end of stream or 0 when len is 0, and only positive counts move progress
        // forward.
        if (count > 0) {
            progress(count);
        }
        return count;
    }

    private void progress(int count) {
        readSize += count;
        // Integer percent: 512 of 2048 bytes gives 25. An empty file (total 0) reports 100 instead
        // of dividing by zero.
        long now = total > 0 ? readSize * 100 / total : 100;
        // Only a change is reported, so reads that leave a large file at the same percent send
        // nothing.
        if (now != process) {
            process = now;
            listener.onUploadProgress(UPLOAD_LOADING, process, localFile);
        }
    }

    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
