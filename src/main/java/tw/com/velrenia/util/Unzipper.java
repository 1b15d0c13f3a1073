/*
 * Extracts a zip archive into a destination folder on the calling thread. As an Observable, it
 * notifies observers each time the running byte count crosses another threshold set by
 * setSizeEveryNotify, and observers read the count through getCurrentSize. unzip creates the
 * destination folder and each entry's parent folder first, and rejects entry names that contain a
 * ".." part. It closes the streams it opens even when extraction fails with IOException.
 */
package tw.com.velrenia.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper extends Observable {
    private static final int _BUFFER_SIZE = 1024;

    public static final String ZIP_FILE_SUFFIX = "zip";

    public Unzipper(String zipFile, String destPath)
    {
        _zipFile = zipFile;
        _destPath = destPath;
        // With this default the threshold is never reached, so no notifications happen until
        // setSizeEveryNotify is called.
        _sizeEveryNotify = Long.MAX_VALUE; // max == default value
    }

    private String _zipFile;
    private String _destPath;

    private long _sizeEveryNotify;
    public void setSizeEveryNotify(long sizeEveryNotify)
    {
        // The lower bound equals the read buffer size. A single read adds at most 1024 bytes, so
        // it can cross at most one threshold, which lets unzip test with an if instead of a loop.
        if (sizeEveryNotify < _BUFFER_SIZE) throw new IllegalArgumentException(
                "sizeEveryNotify must be greater than or equal to " + _BUFFER_SIZE);

        _sizeEveryNotify = sizeEveryNotify;
    }

    /**
     * Running total across all entries of one unzip() call.
     */
    private long _extractedSize;
    public long getCurrentSize() { return _extractedSize; }

    private void stateChanged()
    {
        // notifyObservers does nothing unless the changed flag is set first, and it clears the
        // flag afterwards. Observers run synchronously on the thread that is unzipping.
        setChanged();
        notifyObservers();
    }

    public void unzip() throws IOException
    {
        makeDirIfNotExists("");
        _extractedSize = 0;

        ZipInputStream zis = new ZipInputStream(new FileInputStream(_zipFile));

        byte[] buffer = new byte[_BUFFER_SIZE];
        // The step is read once per call, so a change made during extraction applies only to the
        // next unzip.
        long sizeEveryNotify = _sizeEveryNotify;
        long sizeNextNotify = sizeEveryNotify;

        ZipEntry entry;
        try
        {
            for (;;)
            {
                entry = zis.getNextEntry();

                if (null == entry) break;

                checkEntryName(entry.getName());

                if (entry.isDirectory())
                {
                    makeDirIfNotExists(entry.getName());
                }
                else
                {
                    // An archive need not list the folders of its files: they are made here.
                    String parent = new File(entry.getName()).getParent();
                    makeDirIfNotExists(parent == null ? "" : parent);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(_destPath +
                            File.separator + entry.getName()));
                    try
                    {
                        int extractedLen;
                        for(;;)
                        {
                            extractedLen = zis.read(buffer);
                            if (extractedLen == -1)
                                break;

                            bos.write(buffer, 0, extractedLen);

                            // notify observers each time another sizeEveryNotify bytes are extracted
                            _extractedSize += extractedLen;
                            // Thresholds move in fixed steps and fire on the first read that
                            // reaches them. With a step of 4096 and reads of 1000 bytes,
                            // notifications come at 5000 and then 9000 bytes.
                            if (_extractedSize >= sizeNextNotify)
                            {
                                stateChanged();
                                sizeNextNotify += sizeEveryNotify;
                            }
                        }

                        zis.closeEntry();
                    }
                    finally
                    {
                        bos.close();
                    }
                }
            }
        }
        finally
        {
            zis.close();
        }
    }

    private static void checkEntryName(String name) throws IOException
    {
        // Splits on both slash and backslash, so "a\..\b" is rejected the same way as "a/../b".
        for (String part : name.split("[/\\\\]"))
        {
            if ("..".equals(part))
                throw new IOException("Invalid zip entry name: " + name);
        }
    }

    private void makeDirIfNotExists(String path) throws IOException
    {
        // Every path, including "" for the root and an entry's parent, is joined under _destPath
        // with File.separator.
        File dir = new File(_destPath + File.separator + path);

        // mkdirs also fails when a plain file already sits at this path, and that failure becomes
        // an IOException.
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("Cannot mkdirs - path = " + dir.getAbsolutePath());
        }
    }
}
