/*
 * Records into a chain of files in one directory. A WAV or M4A writer takes samples until it
 * reports its size limit; then it is finished and recording goes on in a new, uniquely named file
 * with the same type and format. isOpen() must succeed before the first write, since it opens the
 * first writer. write() returns the sample count on success and a negative code when recording
 * cannot go on. All public methods are synchronized on the recorder.
 */
package app.audio;

import android.net.Uri;

import app.documentfile.AppUtils;

import java.io.File;
import java.util.Locale;

public class SegmentedRecorder {
    public final File dir;
    public AudioRecorder writer;
    /**
     * True once the first writer's open() has succeeded.
     */
    public boolean opened;

    public SegmentedRecorder(File directory, Uri fileUri, int sampleRate, int channels, int wavBitDepth, int aacBitrateKbps) {
        try {
            if (directory == null) {
                throw new Exception("dir == null");
            }
            if (fileUri == null) {
                throw new Exception("file uri == null");
            }
            String name = AppUtils.getDisplayName(fileUri).toLowerCase(Locale.US);
            dir = directory;
            if (name.endsWith(".wav")) {
                writer = new WavFileWriter(fileUri, sampleRate, channels, wavBitDepth);
            } else if (name.endsWith(".m4a")) {
                writer = new AacFileWriter(fileUri, sampleRate, channels, aacBitrateKbps);
            } else {
                throw new Exception("file extension error");
            }
        } catch (Throwable th) {
            // Any failure, checked or not, is thrown on from the constructor unchanged.
            throw rethrow(th);
        }
    }

    public synchronized int write(float[] inputSamples, int offset, int count, boolean swapChannels) {
        int result = writer.write(inputSamples, offset, count, swapChannels);
        // A writer that stored nothing ends the recording with -2.
        if (result == 0) {
            return -2;
        }
        // current file is full: continue in a new file
        if (writer.isLimitReached()) {
            // Format values are read from the full writer before finish, so the next segment
            // matches it.
            Uri currentUri = writer.getUri();
            int sampleRate = writer.getSampleRate();
            int channels = writer.getChannels();
            int bitDepth = writer.getBitDepth();
            int bitrate = writer.getBitrate();
            writer.finish();
            AppUtils.updateFreeSpace(dir);
            // Fewer than 100000 free bytes after the update stops the recording with -2.
            if (AppUtils.getFreeSpace() < 100000) {
                return -2;
            }
            String displayName = AppUtils.getDisplayName(currentUri);
            String baseName = AppUtils.removeExtension(displayName);
            String extension = AppUtils.getExtension(displayName);
            File newFile = createUniqueFile(dir, baseName, extension);
            if (newFile == null) {
                // -3: no new file could be created.
                result = -3;
            } else {
                String name = newFile.getName().toLowerCase(Locale.US);
                Uri fileUri = Uri.fromFile(newFile);
                if (name.endsWith(".wav")) {
                    writer = new WavFileWriter(fileUri, sampleRate, channels, bitDepth);
                } else if (name.endsWith(".m4a")) {
                    writer = new AacFileWriter(fileUri, sampleRate, channels, bitrate);
                } else {
                    return -6;
                }
                if (writer.open()) {
                    // On success, the count written to the previous segment is returned.
                    return result;
                }
                // -5: the new segment could not be opened.
                result = -5;
            }
        }
        return result;
    }

    /**
     * Creates and returns a new empty file named base.ext, or base(1).ext, base(2).ext and so on,
     * taking the first name absent from the listing; with rec.wav and rec(1).wav present it
     * creates rec(2).wav. Returns null if the directory cannot be made or creation fails.
     */
    public static File createUniqueFile(File directory, String baseName, String extension) {
        if (directory == null) {
            return null;
        }
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        String newFileName = baseName + '.' + extension;
        // The listing is taken once; createNewFile still returns false if the chosen name exists
        // by then, which gives null.
        String[] listFiles = directory.list();
        if (listFiles == null) {
            listFiles = new String[0];
        }
        int suffix = 0;
        while (true) {
            boolean conflict = false;
            for (int i = 0; i < listFiles.length; i++) {
                if (newFileName.equals(listFiles[i])) {
                    conflict = true;
                    break;
                }
            }
            if (!conflict) {
                File file = new File(directory, newFileName);
                try {
                    if (file.createNewFile()) {
                        return file;
                    }
                    return null;
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                    return null;
                }
            }
            suffix++;
            newFileName = baseName + '(' + suffix + ')' + '.' + extension;
        }
    }

    public synchronized void finish() {
        writer.finish();
    }

    public synchronized long getTimeUs() {
        return writer.getTimeUs();
    }

    public synchronized Uri getUri() {
        return writer.getUri();
    }

    public synchronized long getBytesWritten() {
        return writer.getBytesWritten();
    }

    public synchronized int getChannels() {
        return writer.getChannels();
    }

    public synchronized int getSampleRate() {
        return writer.getSampleRate();
    }

    public synchronized boolean isOpen() {
        // Opens the first writer on the first call only; opening again would truncate the file.
        if (!opened) {
            opened = writer.open();
        }
        return opened;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
