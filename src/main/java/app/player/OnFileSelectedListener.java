package app.player;

import java.io.File;

/**
 * Callback that receives the File the user selected.
 */
public interface OnFileSelectedListener {
    void onFileSelected(File f);
}
