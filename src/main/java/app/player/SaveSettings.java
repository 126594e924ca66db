/*
 * Loads and serialises the save-related settings. The constructor reads a nested settings string
 * from shared preferences and makes sure the default recordings folder under the app files
 * directory exists. If that folder is writable, it becomes the save folder and gets a file queue.
 * buildFileName turns the stored pattern into a concrete name from the current time, and toString
 * writes the folder path and pattern back as a key-value string.
 */
package app.player;

import app.documentfile.AppUtils;
import app.files.FileQueue;

import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveSettings
{
    public File saveFolder;
    public final FileQueue fileSink;
    public String saveFileNamePattern;

    public final String appFilesPath;

    public String fileExtension;

    public Runnable onChange;

    public SaveSettings(SharedPreferences prefs)
    {
        KeyValueStore savedSettings = KeyValueStore.parse(prefs.getString("settings", ""));
        // The "saveSettings" entry of the outer key-value string is parsed again as its own store.
        KeyValueStore settings = KeyValueStore.parse(savedSettings.getString("saveSettings", null));

        appFilesPath = AppUtils.getFilesDirPath();

        String defaultFolder = appFilesPath + "/recordings/";
        File defaultFolderFile = new File(defaultFolder);
        // mkdir creates only the final directory, not any missing parent.
        if (!defaultFolderFile.exists())
            defaultFolderFile.mkdir();

        saveFolder = new File(defaultFolder);
        // An unwritable folder leaves both the folder and the queue null, so callers must handle a
        // missing save location.
        if (!saveFolder.canWrite())
        {
            saveFolder = null;
            fileSink = null;
        }
        else
        {
            fileSink = new FileQueue(saveFolder, true, false);
        }

        AppUtils.updateFreeSpace(saveFolder);

        saveFileNamePattern = settings.getString("saveFileName", "rec[yyyyMMdd_HHmmss]");
    }

    // replaces the first [...] part of the pattern with the current date formatted by it
    public synchronized String buildFileName()
    {
        String s = saveFileNamePattern;

        try
        {
            int start = s.indexOf('[');
            int end = s.indexOf(']');

            // Substitution needs a '[' before the first ']': "take[HH]_a" yields "take", the
            // two-digit hour, then "_a", while "a]b[c" is returned unchanged.
            if (start >= 0 && end > start)
            {
                String pattern = s;
                s = pattern.substring(0, start);

                String timePattern = pattern.substring(start + 1, end);

                // Locale.US keeps digits and month or day names the same on any device locale.
                s = s + new SimpleDateFormat(timePattern, Locale.US).format(new Date());
                s = s + pattern.substring(end + 1);
            }
        }
        catch (Exception e)
        {
            // An invalid date pattern leaves the whole name pattern as it is.
            e.printStackTrace();
            s = saveFileNamePattern;
        }

        return s;
    }

    @Override
    public String toString()
    {
        KeyValueStore s = new KeyValueStore();

        // A null folder is written as a null value for its key.
        s.putString("saveFolderPath", (saveFolder == null) ? null : saveFolder.getAbsolutePath());
        s.putString("saveFileName", saveFileNamePattern);

        return s.toString();
    }
}
