/*
 * Wraps a caller-filled public Vector of files with size checks, indexed access and a backward
 * search for the last regular file.
 */
package app.player;

import java.io.File;
import java.util.Vector;

public class FileList
{
    public final Vector<File> files = new Vector<>();

    public File findLastFile()
    {
        for (int i = files.size() - 1; i >= 0; i--)
        {
            File file = files.elementAt(i);

            if (file.isFile())
                return file;
        }

        // Reached if the list is empty or no entry is an existing regular file.
        return null;
    }

    public File getFile(int i)
    {
        return files.elementAt(i);
    }

    public boolean isEmpty()
    {
        return files.size() == 0;
    }

    public boolean hasSingleFile()
    {
        return files.size() == 1;
    }

    public int size()
    {
        return files.size();
    }
}
