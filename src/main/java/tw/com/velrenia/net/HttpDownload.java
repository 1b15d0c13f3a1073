package tw.com.velrenia.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Observable;

import tw.com.velrenia.io.AnyFileUtils;

// HTTP download client with resume support

public class HttpDownload extends Observable implements Runnable {

    // Max size of download buffer.
    private static final int _BUFFER_SIZE = 1024;

    // These are the status names.
    public enum STATUS {
        /**
         * Observers are notified on every change of this status and at each progress step.
         */
        NULL, DOWNLOADING, PAUSED, COMPLETE, CANCELLED, ERROR
    };

    // ID and other parameters
    private URL _url; // download URL
    private long _id; // download id
    private AbstractMap<String, String> _requestProperties;
    // Current status of download.
    private STATUS _status;
    private long _totalSize; // size of download in bytes
    private long _downloadedSize; // number of bytes downloaded
    private long _sizeEveryNotify;
    private int _notifyPercentage;
    private String _localDestDir;
    private String _localDestFullPath;
    private String _filenameWithSuffix;

    private boolean _isDeleteDestIfDir = false;
    private Exception _e;

    /* Constructor for Download. */
    public HttpDownload(long id, URL url, AbstractMap<String, String> requestProperties, int notifyPercentage, String localDestDir, boolean isDeleteDestIfDir) {
        _id = id;
        this._url = url;
        this._requestProperties = requestProperties;
        _totalSize = -1;
        _downloadedSize = 0;
        _status = STATUS.NULL;
        if (notifyPercentage < 1 || notifyPercentage > 100) {
            throw new IllegalArgumentException("Percentage out of bounds");
        }
        _notifyPercentage = notifyPercentage;
        _sizeEveryNotify = Long.MAX_VALUE;
        _localDestDir = localDestDir;
        _isDeleteDestIfDir = isDeleteDestIfDir;
    }

    public void setSizeEveryNotify(long sizeEveryNotify) {
        // A step of at least one buffer means a single read can never skip past more than one
        // notify boundary.
        if (sizeEveryNotify < _BUFFER_SIZE) {
            throw new IllegalArgumentException("sizeEveryNotify must be greater than or equal to " + _BUFFER_SIZE);
        }
        this._sizeEveryNotify = sizeEveryNotify;
    }

    // Get this download's ID.
    public long getID() {
        return _id;
    }

    // Get this download's URL.
    public String getUrl() {
        return _url.toString();
    }

    public String getLocalDestDir() {
        return _localDestDir;
    }

    public String getLocalDestFullPath() {
        return _localDestFullPath;
    }

    public String getFilenameWithSuffix() {
        return _filenameWithSuffix;
    }

    // Get this download's size.
    public long getTotalSize() {
        return _totalSize;
    }

    public long getCurrentSize() {
        return _downloadedSize;
    }

    // Get this download's progress.
    public float getProgress() {
        // _totalSize stays -1 until run() learns the length, so this is negative before then.
        return ((float) _downloadedSize / _totalSize) * 100;
    }

    // Get this download's status.
    public STATUS getStatus() {
        return _status;
    }

    // Utility to get exception message when _status is ERROR
    public Exception getException() {
        return _e;
    }

    // Pause this download.
    public void pause() {
        // Only changes the status. The read loop stops after its current read, and the file is
        // closed in run().
        _status = STATUS.PAUSED;
        stateChanged();
    }

    // Resume this download.
    public void resume() {
        _status = STATUS.DOWNLOADING;
        stateChanged();
        beginDownload();
    }

    // Cancel this download.
    public void cancel() {
        _status = STATUS.CANCELLED;
        stateChanged();
    }

    // Mark this download as having an error.
    private void error() {
        _status = STATUS.ERROR;
        stateChanged();
    }

    // Start or resume downloading.
    public void beginDownload() {
        // Each call starts a new thread. The status is set before start so the read loop sees
        // DOWNLOADING.
        Thread thread = new Thread(this);
        _status = STATUS.DOWNLOADING;
        thread.start();
    }

    // Download file.
    @Override
    // most complicate part
    public void run() {
        RandomAccessFile outputLocalFile = null;
        InputStream inputStream = null;
        byte buffer[] = new byte[_BUFFER_SIZE];
        try {
            // set up filename (with and without suffix)
            String urlFilename = _url.getFile();
            // URL.getFile() includes any query string, so the query becomes part of the file name.
            _filenameWithSuffix = urlFilename.substring(urlFilename.lastIndexOf('/') + 1);
            _localDestFullPath = _localDestDir + File.separator + _filenameWithSuffix;
            File fileStat = new File(_localDestFullPath);
            if (fileStat.isDirectory()) {
                if (_isDeleteDestIfDir) {
                    AnyFileUtils.delete(fileStat);
                    fileStat = new File(_localDestFullPath);
                } else {
                    throw new HttpDownloadException("Something malicious happen - destination file detected as an directory " + "and cannot be deleted - destination = " + _localDestFullPath);
                }
            }
            // 如果檔案存在, 取檔案大小
            // 如果檔案不存在, 檔案大小為 0
            _downloadedSize = fileStat.exists() ? fileStat.length() : 0;
            // 回溯到安全點 back one buffer size (this is not too insanely if buffer
            // size is not big) to assure no loss
            long safePosIsBackOneBufferSize = _downloadedSize / _BUFFER_SIZE - 1;
            // Backs up to one whole buffer below the last full buffer. For example, 5000 bytes
            // gives 5000/1024 - 1 = 3, so the download resumes at 3072. Anything under 2048 bytes
            // restarts at 0.
            _downloadedSize = (safePosIsBackOneBufferSize < 0 ? 0 : safePosIsBackOneBufferSize * _BUFFER_SIZE);
            outputLocalFile = new RandomAccessFile(_localDestFullPath, "rw");
            outputLocalFile.seek(_downloadedSize);
            HttpURLConnection clientConn;
            clientConn = (HttpURLConnection) _url.openConnection();
            // 如果 downloadedSize (currentLength) 大於 0
            // 那麼代表需要續傳
            if (_downloadedSize > 0) {
                clientConn.setRequestProperty("Range", "bytes=" + _downloadedSize + "-");
            }
            if (_requestProperties != null) {
                for (Map.Entry<String, String> requestProperty : _requestProperties.entrySet()) {
                    clientConn.addRequestProperty(requestProperty.getKey(), requestProperty.getValue());
                }
            }
            clientConn.connect();
            int responseCode = clientConn.getResponseCode();
            // 接受 200 OK or 206 OK (Resume ACCEPT - parial)
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL){
                throw new HttpDownloadException("Response code unacceptable - responseCode = " + responseCode);
            }
            // A server that ignores the range sends the whole file (200): it is written from the start
            if (responseCode == HttpURLConnection.HTTP_OK && _downloadedSize > 0) {
                _downloadedSize = 0;
                // Truncates the file so no stale bytes from the earlier run stay past the new end.
                outputLocalFile.setLength(0);
            }
            // this will only return content's length (so not good for resuming)
            int contentLength = clientConn.getContentLength();
            if (contentLength < 1) {
                throw new HttpDownloadException("Content length unacceptable - contentLength = " + contentLength);
            }
            // Set only on the first run. A resumed run keeps the total found earlier.
            if (_totalSize == -1) {
                _totalSize = _downloadedSize + contentLength;
            }

            // inform that there is information! start notifying
            stateChanged();
            // start download
            long sizeEveryNotify = _sizeEveryNotify;
            if (sizeEveryNotify == Long.MAX_VALUE) {
                 // Integer division sets the step. For example, 1,000,000 bytes at 10% gives a
                 // step of 100,000; at 30%, 100/30 = 3 gives a third. Any percentage above 50
                 // gives one step of the whole size.
                 sizeEveryNotify = Math.max(_totalSize / (100 / _notifyPercentage), _BUFFER_SIZE);
            }
            // Next multiple of the step above the resume point. For example, resuming at 3072 with
            // a step of 100,000 gives 100,000.
            long sizeNextNotify = (_downloadedSize / sizeEveryNotify + 1) * sizeEveryNotify;
            inputStream = clientConn.getInputStream();
            int read;
            while (_status == STATUS.DOWNLOADING) {
                try {
                    read = inputStream.read(buffer);
                } catch (IOException e) {
                    throw new HttpDownloadException("Read from server error - e = " + e.toString());
                }
                if (read == -1) {
                    break;
                }
                // Write buffer to file.
                outputLocalFile.write(buffer, 0, read);
                // Increase the downloaded size.
                _downloadedSize += read;
                // Notifies only on crossing a step boundary or on reaching the total size.
                if (_downloadedSize < sizeNextNotify && _downloadedSize < _totalSize) {
                    continue;
                } else {
                    sizeNextNotify += sizeEveryNotify;
                }

                stateChanged();
            }
            // A pause or cancel also ends the loop. Only an end of stream reached while still
            // DOWNLOADING marks COMPLETE.
            if (_status == STATUS.DOWNLOADING) {
                _status = STATUS.COMPLETE;
                stateChanged();
            }
        } catch (IOException e) {
            _e = e;
            error();
        } catch (HttpDownloadException e) {
            _e = e;
            error();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // A close failure is stored in _e without changing the status.
                    _e = e;
                }
            }
            if (outputLocalFile != null) {
                try {
                    outputLocalFile.close();
                } catch (Exception e) {
                    _e = e;
                }
            }
        }

    }

    // Notify observers that this download's status has changed.
    private void stateChanged() {
        setChanged();
        notifyObservers();
    }
}
