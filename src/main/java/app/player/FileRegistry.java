/*
 * Keeps one shared AudioFileInfo per File, created on first request and kept in a process-wide
 * synchronized Vector.
 */
package app.player;

import java.io.File;
import java.util.Vector;

public class FileRegistry {
    public static final Vector<AudioFileInfo> files = new Vector<AudioFileInfo>();

    public static AudioFileInfo forFile(File file) {
        if(file == null) return null;

        AudioFileInfo info;

        int size = files.size();
        for(int i = 0; i < size; i++) {
            info = files.elementAt(i);
            // An entry is reused only when it holds this same File instance, not merely an equal
            // path.
            if(info.file == file) return info;
        }

        info = new AudioFileInfo(file);
        files.add(info);
        return info;
    }
}
