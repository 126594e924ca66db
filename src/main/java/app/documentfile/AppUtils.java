/*
 * Static helpers shared by the app: dithered PCM packing of float samples into byte buffers, file
 * list filtering and ordering, file name and extension arithmetic, wiring widgets to a
 * TextValueBinding, and Android calls for services, pending intents, sharing and content queries.
 * The Android-facing methods read the static rootActivity or currentActivity, so those fields must
 * be assigned before any of them run. Service, broadcast and sharing calls go through
 * rootActivity, while the files path, installer lookup and display-name queries go through
 * currentActivity. updateFreeSpace fills a cached byte count that getFreeSpace later returns, both
 * under the class lock. nextFileName builds on getExtension and removeExtension.
 */
package app.documentfile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ExtensionFilter;
import app.FileFilter;
import app.FormatUtils;
import app.ViewIds;
import app.overlay.BasePopup;
import app.overlay.ChooserPopup;
import app.overlay.PopupOption;
import app.settings.theme.BaseView;
import app.ui.util.SeekBarListener;
import app.ui.util.TextValueBinding;
import app.ui.util.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class AppUtils {

    /**
     * Usable bytes on the volume last measured by updateFreeSpace; 0 when no existing directory
     * was found.
     */
    public static long freeSpace;

    /**
     * Activity through which services are started and stopped, broadcast pending intents are
     * created and share choosers are launched; it is held statically, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity rootActivity;

    /**
     * Activity whose files directory and content resolver the path, installer and display-name
     * helpers use.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;

    /**
     * Converts count interleaved float samples, starting at fsamples[start], into buffer from
     * index 0 at sampleSize bits per sample. Sizes 1 to 8 write one unsigned byte each, centered
     * on 127; 10, 12 and 16 write two bytes, 24 writes three and 32 writes four, all
     * little-endian. Any other sampleSize leaves buffer untouched. buffer must hold count times
     * the byte width.
     */
    public static void encodePcm(float fsamples[], int start, int count, boolean swapChannels, int sampleSize, byte[] buffer) {
        // With swapChannels, d alternates between 1 and -1, so the reads go start+1, start,
        // start+3, start+2. Each channel pair is therefore written swapped. Both start and count
        // must be even, or the last read falls one past the range.
        int d = swapChannels ? 1 : 0;
        switch (sampleSize) {
            // One bit: after a dither of up to ±0.25 only the sign survives, giving 0x00 for
            // negative values and 0xFF otherwise. No clamp is needed, since the magnitude is
            // discarded.
            case 1:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.5f;
                    long s = v < 0 ? 0 : 0xFF;
                    buffer[i2++] = (byte) s;
                }
                break;
            // Sizes 2 to 7 clamp, scale to 0..253 and then drop the low (8 minus size) bits by
            // integer division, while the dither width halves with each extra bit. Example at size
            // 2: v = 0.5 gives 63, plus 127 is 190, and 190 / 64 * 64 = 128, so only 0, 64, 128
            // and 192 can appear.
            case 2:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.25f;
                    v = clampSample(v);
                    long s = (long)(v * 127);
                    s += 127;
                    s = s / 64 * 64;
                    buffer[i2++] = (byte) s;
                }
                break;
            case 3:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.125f;
                    v = clampSample(v);
                    long s = (long)(v * 127);
                    s += 127;
                    s = s / 32 * 32;
                    buffer[i2++] = (byte) s;
                }
                break;
            case 4:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.0625f;
                    v = clampSample(v);
                    long s = (long)(v * 127);
                    s += 127;
                    s = s / 16 * 16;
                    buffer[i2++] = (byte) s;
                }
                break;
            case 5:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.03125f;
                    v = clampSample(v);
                    long s = (long)(v * 127);
                    s += 127;
                    s = s / 8 * 8;
                    buffer[i2++] = (byte) s;
                }
                break;
            case 6:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.015625f;
                    v = clampSample(v);
                    long s = (long)(v * 127);
                    s += 127;
                    s = s / 4 * 4;
                    buffer[i2++] = (byte) s;
                }
                break;
            case 7:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.0078125f;
                    v = clampSample(v);
                    long s = (long)(v * 127);
                    s += 127;
                    s = s / 2 * 2;
                    buffer[i2++] = (byte) s;
                }
                break;
            // Eight bits keep every level of the 127-offset scale, so there is no rounding step.
            case 8:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.00390625f;
                    v = clampSample(v);
                    long s = (long)(v * 127);
                    s += 127;
                    buffer[i2++] = (byte) s;
                }
                break;
            // Signed 16-bit scaling with the low 6 bits cleared by the shift pair. The right shift
            // is arithmetic, so negative values round toward negative infinity; for example, -100
            // becomes -128.
            case 10:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.000976562f;
                    v = clampSample(v);
                    long s = (long)(v * 32767.0f);
                    s = s >> 6;
                    s = s << 6;
                    buffer[i2++] = (byte) s;
                    buffer[i2++] = (byte) (s >> 8);
                }
                break;
            // Same as the 10-bit case, but only the low 4 bits are cleared and the dither is a
            // quarter as wide.
            case 12:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v += ((float) Math.random() - 0.5f) * 0.000244141f;
                    v = clampSample(v);
                    long s = (long)(v * 32767.0f);
                    s = s >> 4;
                    s = s << 4;
                    buffer[i2++] = (byte) s;
                    buffer[i2++] = (byte) (s >> 8);
                }
                break;
            // The full 16-bit and wider sizes get no dither; clampSample keeps the scaled product
            // inside the signed range.
            case 16:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v = clampSample(v);
                    long s = (long)(v * 32767.0f);
                    buffer[i2++] = (byte) s;
                    buffer[i2++] = (byte) (s >> 8);
                }
                break;
            case 24:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v = clampSample(v);
                    long s = (long)(v * 8388607.0f);
                    buffer[i2++] = (byte) s;
                    buffer[i2++] = (byte) (s >> 8);
                    buffer[i2++] = (byte) (s >> 16);
                }
                break;
            // Stores the clamped value's IEEE float bits, lowest byte first.
            case 32:
                for (int i = start, i2 = 0; i < start + count; i++, d = -d) {
                    float v = fsamples[i + d];
                    v = clampSample(v);
                    long l = Float.floatToIntBits(v);
                    buffer[i2++] = (byte) l;
                    buffer[i2++] = (byte) (l >> 8);
                    buffer[i2++] = (byte) (l >> 16);
                    buffer[i2++] = (byte) (l >> 24);
                }
                break;
        }
    }

    public static String getFilesDirPath() {
        // currentActivity must be set before this call; the result is the app's private internal
        // files directory.
        File dir = currentActivity.getFilesDir();
        return dir.getAbsolutePath();
    }

    /**
     * Returns the package that installed, or initiated installing, this app. It returns null when
     * the package manager or package name is missing or the lookup throws. Android R added
     * getInstallSourceInfo and deprecated the older getInstallerPackageName, hence the version
     * split.
     */
    public static String getInstallerPackageName() {
        Activity activity = currentActivity;
        PackageManager manager = activity.getPackageManager();
        if (manager == null) return null;
        String name = activity.getPackageName();
        if (name == null) return null;
        String installer = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                installer = manager.getInstallerPackageName(name);
            } else {
                installer = manager.getInstallSourceInfo(name).getInitiatingPackageName();
            }
        } catch (Exception e) {}
        return installer;
    }

    public static void stopServiceOf(Class<?> serviceClass) {
        // The intent targets serviceClass through rootActivity's application context, so
        // rootActivity must be set.
        final Intent stopIntent = new Intent(AppUtils.rootActivity.getApplicationContext(), serviceClass);
        AppUtils.rootActivity.getApplicationContext().stopService(stopIntent);
    }

    /**
     * Keeps directories, plus files whose lower-cased name ends with a period and one of the
     * filter's extensions, also lower-cased. So "Song.MP3" passes for "mp3", while a file named
     * just "mp3" does not. A null list yields an empty result, and a null filter returns the input
     * list itself. A non-null filter must be an ExtensionFilter, because it is cast on each pass.
     */
    public static List<File> filterByExtension(List<File> files, FileFilter filter) {
        if (files == null) files = new ArrayList<>();
        if (filter == null) return files;
        List<File> filtered = new ArrayList<>();
        for (File f : files) {
            ExtensionFilter extensionFilter = (ExtensionFilter) filter;
            // directories always pass, files only with a listed extension
            boolean passes = f.isDirectory();
            if (!passes) {
                String name = f.getName().toLowerCase(Locale.US);
                for (String extension : extensionFilter.extensions) {
                    if (name.endsWith("." + extension.toLowerCase(Locale.US))) {
                        passes = true;
                        break;
                    }
                }
            }
            if (!passes) continue;
            filtered.add(f);
        }
        return filtered;
    }

    /**
     * Resolves a user-facing file name. For content URIs it reads the DISPLAY_NAME column.
     * Otherwise, or when that yields nothing, it takes the last path segment; for example,
     * "/sdcard/Music/a.mp3" gives "a.mp3". It returns null when neither source has a name.
     */
    public static String getDisplayName(Uri uri) {
        String fileName = null;
        String scheme = uri.getScheme();
        if (scheme.equals("content")) {
            try (Cursor cursor = currentActivity.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index != -1) {
                        fileName = cursor.getString(index);
                    }
                }
            }
            if (fileName != null) {
                String authority = uri.getAuthority();

                // For the media providers, the extension mapped from the URI's MIME type is
                // appended to the display name when one is known.
                if ("com.android.providers.media.documents".equals(authority) || "media".equals(authority)) {
                    String mimeType = currentActivity.getContentResolver().getType(uri);
                    if (mimeType != null) {
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        if (extension != null)
                            fileName = fileName + "." + extension;
                    }
                }
            }
        }
        if (fileName == null) {
            fileName = uri.getPath();
            if (fileName != null) {
                if (fileName.contains("/")) {
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                }
            }
        }
        return fileName;
    }

    public static void startServiceOf(Class<?> serviceClass) {
        final Intent startIntent = new Intent(AppUtils.rootActivity.getApplicationContext(), serviceClass);
        // From Android O on, the service is started as a foreground service, which must then call
        // startForeground within the system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtils.rootActivity.getApplicationContext().startForegroundService(startIntent);
        } else {
            AppUtils.rootActivity.getApplicationContext().startService(startIntent);
        }
    }

    /**
     * Scales by the system display density and truncates; for example, 10 dp at density 2.75 gives
     * 27 px.
     */
    public static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Averages the red, green and blue bytes of an ARGB color, ignoring alpha, and rounds to
     * nearest. For example, 0xFF336699 gives (51 + 102 + 153) / 3 = 102.
     */
    public static int toGray(int color) {
        int rgb = color >> 8;
        int r = (rgb >> 8) & 0xFF;
        int g = rgb & 0xFF;
        int b = color & 0xFF;
        return (int) (((r + g + b) / 3.0f) + 0.5f);
    }

    /**
     * Comparator order: directories before files, then names compared after lower-casing in the US
     * locale, so "b.txt" sorts after "A.txt".
     */
    public static int compareByName(File file1, File file2) {
        if (file1.isDirectory() && !file2.isDirectory()) return -1;
        if (!file1.isDirectory() && file2.isDirectory()) return 1;
        String name1 = file1.getName().toLowerCase(Locale.US);
        String name2 = file2.getName().toLowerCase(Locale.US);
        return name1.compareTo(name2);
    }

    /**
     * Reads the cache under the same class lock as updateFreeSpace.
     */
    public static synchronized long getFreeSpace() {
        return freeSpace;
    }

    /**
     * Builds a broadcast PendingIntent for receiverClass with the given action; requestCode
     * separates otherwise equal intents. FLAG_IMMUTABLE exists from API 23, and Android 12 and
     * later require a mutability flag, so it is set whenever available.
     */
    public static PendingIntent createBroadcastIntent(int requestCode, Class<?> receiverClass, String action) {
        Intent intent = new Intent(AppUtils.rootActivity, receiverClass);
        intent.setAction(action);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(AppUtils.rootActivity, requestCode, intent, flags);
    }

    /**
     * Only the class of activity is used, to make a PendingIntent from context that starts that
     * activity class.
     */
    public static PendingIntent createActivityIntent(Context context, int requestCode, Activity activity) {
        Intent intent = new Intent(context, activity.getClass());
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Decodes standard Base64 and reads the bytes as UTF-8. Any failure, including malformed input
     * or a null string, returns "" instead.
     */
    public static String decodeBase64(String string) {
        try {
            byte[] decoded = Base64.decode(string.getBytes("UTF-8"), Base64.DEFAULT);
            string = new String(decoded, "UTF-8");
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Derives a numbered name from currentName. If both names match, "_1" goes before the
     * extension: "song.mp3" gives "song_1.mp3". Otherwise, the part of nextName's base that
     * follows currentName's base plus one separator character is parsed and incremented:
     * "song.mp3" with "song_1.mp3" gives "song_2.mp3". The prefix of nextName is not checked, and
     * the extension always comes from currentName. A non-numeric or too short suffix returns null.
     */
    public static String nextFileName(String currentName, String nextName) {
        if (currentName == null) return null;
        if (nextName == null) return null;
        if (currentName.equals(nextName)) {
            String noExt = removeExtension(currentName);
            noExt += "_1";
            String ext = getExtension(currentName);
            if (ext != null) {
                noExt += "." + ext;
            }
            return noExt;
        } else {
            String noExt = removeExtension(currentName);
            String noExtNext = removeExtension(nextName);
            int number = 0;
            try {
                int pos = noExt.length();
                pos++;
                String fromNext = noExtNext.substring(pos);
                number = Integer.parseInt(fromNext);
            } catch (Exception e) {
                return null;
            }
            number++;
            noExt += "_" + number;
            String ext = getExtension(currentName);
            if (ext != null)
                noExt += "." + ext;
            return noExt;
        }
    }

    /**
     * Keeps samples just inside ±1, so scaling by 127, 32767 or 8388607 cannot reach or pass the
     * end of the integer range.
     */
    public static float clampSample(float f) {
        if (f > 0.99999f) f = 0.99999f;
        if (f < -0.99999f) f = -0.99999f;
        return f;
    }

    /**
     * Recurses through nested groups and recolors every TextView leaf, which includes subclasses
     * such as Button and EditText. The group passed in is not itself recolored.
     */
    public static void setTextColorRecursive(ViewGroup group, int color) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setTextColorRecursive((ViewGroup) child, color);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Attaches the listener to every Button and ImageButton at any depth; other leaves keep their
     * listeners.
     */
    public static void setClickListenerRecursive(ViewGroup group, View.OnClickListener listener) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setClickListenerRecursive((ViewGroup) child, listener);
            } else if (child instanceof Button || child instanceof ImageButton) {
                child.setOnClickListener(listener);
            }
        }
    }

    /**
     * Sets the box from the binding, where anything but "true" (in any case) reads as unchecked.
     * It then writes the normalized "true" or "false" back and keeps the binding updated on every
     * toggle. If the binding throws, the trace is printed and no listener is attached.
     */
    public static void bindCheckBox(CheckBox checkBox, TextValueBinding binding) {
        try {
            String s = binding.getValue();
            boolean checked = Boolean.parseBoolean(s);
            checkBox.setChecked(checked);
            binding.setValue("" + checked);
            checkBox.setOnCheckedChangeListener((btn, isChecked) -> binding.setValue("" + isChecked));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Sends a down event and then an up event at point (0, 0), with identical timestamps, as a
     * single tap on the field. The up must follow the down to complete the tap.
     */
    public static void simulateTap(EditText editText) {
        MotionEvent down = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0
        );
        MotionEvent up = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0
        );
        editText.dispatchTouchEvent(down);
        editText.dispatchTouchEvent(up);
    }
    /**
     * Wires a read-only drop-down. values and labels are parallel arrays, and the field shows the
     * label matching the current binding value. Tapping the field or its expand button opens a
     * chooser popup.
     */
    public static void bindDropDown(LinearLayout groupLayout, String title, String values[], String labels[], TextValueBinding binding) {
        EditText editText = groupLayout.findViewById(ViewIds.appbase_et_drop_down);
        ImageButton expandButton = groupLayout.findViewById(ViewIds.appbase_btn_drop_down_expand);
        String text = FormatUtils.lookupValue(binding.getValue(), values, labels);
        if (text != null) editText.setText(text);
        // The option list is rebuilt on each click, so the checked mark follows the binding's
        // current value. Picking an option updates both the shown label and the bound value.
        View.OnClickListener listener = (View v) -> {
            Vector<PopupOption> options = new Vector<PopupOption>();
            for (int i = 0; i < values.length; i++) {
                final int index = i;
                PopupOption option = new PopupOption(labels[i], () -> {
                    editText.setText(labels[index]);
                    binding.setValue(values[index]);
                });
                if (values[i].equals(binding.getValue())) {
                    option.checked = true;
                }
                options.add(option);
            }

            BasePopup popup = new ChooserPopup(title, null, options);
            popup.bindOutside();
            int color = ThemeUtils.resolveColorAttr(BaseView.getActivity(), android.R.attr.colorForeground);
            setTextColorRecursive(popup, color);
            popup.show();
        };
        // With focus disabled, the field cannot take typed input, so a click reaches the listener
        // directly.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setOnClickListener(listener);
        expandButton.setOnClickListener(listener);
    }
    /**
     * Parses the bound value as an integer and writes it back normalized; for example, "07"
     * becomes "7". Later changes flow through SeekBarListener. A non-numeric value throws before
     * the listener is attached, leaving the bar unbound.
     */
    public static void bindSeekBar(SeekBar seekBar, TextValueBinding binding) {
        try {
            String s = binding.getValue();
            int progress = Integer.parseInt(s);
            seekBar.setProgress(progress);
            binding.setValue("" + progress);
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(binding));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    /**
     * Walks up from dir to the nearest existing ancestor and caches its usable bytes; for example,
     * a not yet created ".../a/b" measures ".../a". With no existing ancestor, or a null dir, the
     * cache becomes 0.
     */
    @SuppressLint("UsableSpace")
    public static synchronized void updateFreeSpace(File dir) {
        if (dir == null) {
            freeSpace = 0;
            return;
        }
        while (!dir.exists()) {
            dir = dir.getParentFile();
            if (dir == null) {
                freeSpace = 0;
                return;
            }
        }
        freeSpace = dir.getUsableSpace();
    }
    /**
     * Copies in 64 KiB chunks until end of stream, without closing or flushing either side. After
     * each write and the following read, a pending interrupt is consumed and turned into
     * InterruptedException, so an interrupt on the copying thread stops a long copy.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException, InterruptedException {
        byte[] buffer = new byte[65536];
        int read = in.read(buffer, 0, buffer.length);
        while (read != -1) {
            out.write(buffer, 0, read);
            read = in.read(buffer, 0, buffer.length);
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        }
    }
    /**
     * Accepts null. Checked exceptions from close are discarded, while runtime exceptions still
     * propagate.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }
    /**
     * Directories come first, then the most recently modified files, since the arguments to
     * Long.compare are reversed.
     */
    public static int compareByModified(File file1, File file2) {
        if (file1.isDirectory() && !file2.isDirectory()) return -1;
        if (!file1.isDirectory() && file2.isDirectory()) return 1;
        return Long.compare(file2.lastModified(), file1.lastModified());
    }

    /**
     * Returns the text after the last period anywhere in the string, or null when there is no
     * period or nothing follows it. For example, "a.tar.gz" gives "gz", "file." gives null and
     * ".bashrc" gives "bashrc".
     */
    public static String getExtension(String fileName) {
        if (fileName == null) return null;
        int period = fileName.lastIndexOf('.');
        if (period == -1) return null;
        period++;
        String ext = fileName.substring(period);
        if (ext.length() == 0) return null;
        return ext;
    }

    /**
     * Cuts the extension and its period. For example, "song.mp3" keeps 8 - 3 - 1 = 4 characters,
     * giving "song". Names without an extension, including "file.", come back unchanged.
     */
    public static String removeExtension(String fileName) {
        if (fileName == null) return null;
        String ext = getExtension(fileName);
        if (ext == null) return fileName;
        int period = fileName.length();
        period -= ext.length();
        period--;
        if (period < 0) return null;
        return fileName.substring(0, period);
    }

    /**
     * Opens a chooser to send one or more content URIs. One URI uses ACTION_SEND with a single
     * stream extra, and several use ACTION_SEND_MULTIPLE with the list. A null or empty list does
     * nothing. packageName, when given, limits the target app.
     */
    public static void shareFiles(ArrayList<Uri> uris, String title, String mimeType, String packageName) {
        if (uris == null) return;
        if (uris.isEmpty()) return;
        final Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        }
        intent.setType(mimeType);
        if (packageName != null) intent.setPackage(packageName);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the receiving app read the shared URIs without holding its own permission for them.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        rootActivity.startActivity(Intent.createChooser(intent, title));
    }
}
