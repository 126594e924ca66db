/*
 * Watches the file-name edit box. After each edit it copies the text into saveFileNamePattern, or
 * uses the box's hint when the text is empty, then asks the settings view to refresh its file-name
 * label. The other two callbacks do nothing.
 */
package app.player;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class NameTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final RecorderSettingsView view;
    public final SaveSettings target;
    public final EditText editText;
    public NameTextWatcher(RecorderSettingsView view, SaveSettings target, EditText et) {
        this.view = view;
        this.target = target;
        this.editText = et;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            target.saveFileNamePattern = s.toString();
        } else {
            // An empty box falls back to the hint, so the pattern is never empty as long as the
            // hint is non-empty. The box must have a hint, or toString throws.
            target.saveFileNamePattern = editText.getHint().toString();
        }
        // Runs after the pattern is stored, so the label is built from the new value.
        view.updateFileNameLabel();
    }
}
