/*
 * Turns emoticon codes in text into inline images. One shared instance loads the code-to-file
 * table from assets on first use, decodes each image only when it is first needed, and keeps the
 * bitmap for later calls. getExpressionString finds code-shaped substrings with one pattern and
 * spans those the table knows with an ImageSpan sized by type. The package-level helpers give the
 * panel its codes and let an input box find a code at its end.
 */
package com.ci123.babyweekend.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons of the community posts: codes such as "[微笑]" in a text are shown as their images.
 * The set is read once from the app's assets: "emoji/emoji.txt" holds one "file,code" pair per
 * line (e.g. "f000.png,[微笑]") and the images are "emoji/&lt;file&gt;". Codes without an image
 * stay plain text.
 */
public class FaceConversionUtil {

    private static final String TAG = "FaceConversionUtil";

    static final String ASSET_DIR = "emoji/";
    private static final String ASSET_TABLE = ASSET_DIR + "emoji.txt";

    /** Size kind for text shown in lists and pages. */
    public static final int TYPE_TEXT = 1;
    /** Size kind for text being edited (input boxes). */
    public static final int TYPE_INPUT = 2;

    /**
     * A code is one to ten non-bracket characters inside "[ ]". In "hi[微笑]!" the match is "[微笑]"
     * at 2 to 6, and "[[x]" matches only "[x]".
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,10}\\]");

    private static FaceConversionUtil instance;

    /** code -> asset file, in the order of the table (the order of the emoticon panel). */
    private final Map<String, String> codeToFile = new LinkedHashMap<>();
    /**
     * Decoded images by code. bitmapFor fills this map and nothing empties it, so each image is
     * decoded at most once per successful load.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    /**
     * Set at the start of the first load, under ensureLoaded's lock.
     */
    private boolean loaded;

    private FaceConversionUtil() {
    }

    /** The shared instance (the name keeps the callers' spelling). */
    public static synchronized FaceConversionUtil getInstace() {
        // Synchronized, so two first callers cannot create two instances.
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    /**
     * Returns the text with every known code replaced by its image; type is {@link #TYPE_TEXT}
     * or {@link #TYPE_INPUT} and picks the image size.
     */
    public SpannableString getExpressionString(Context context, String str, int type) {
        // A null str gives empty span text, and text without any "[" returns before the table is
        // loaded.
        SpannableString spannable = new SpannableString(str == null ? "" : str);
        if (context == null || str == null || str.indexOf('[') < 0) {
            return spannable;
        }
        ensureLoaded(context);
        int size = sizeFor(context, type);
        Matcher matcher = CODE_PATTERN.matcher(str);
        // Each match is looked up on its own; an unknown code, or one whose image fails to decode,
        // stays as text.
        while (matcher.find()) {
            Drawable drawable = drawableFor(context, matcher.group(), size);
            if (drawable != null) {
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** All codes of the set, in panel order. */
    List<String> getCodes(Context context) {
        ensureLoaded(context);
        // A fresh copy is made on each call and wrapped read-only, so callers cannot change the
        // table.
        return Collections.unmodifiableList(new ArrayList<>(codeToFile.keySet()));
    }

    /** Whether text ends with a code of the set; returns the code's length or 0. */
    int trailingCodeLength(Context context, CharSequence text) {
        ensureLoaded(context);
        String s = text.toString();
        if (!s.endsWith("]")) {
            return 0;
        }
        // Only the last "[" is considered: "abc[微笑]" returns 4 when the code is known, "abc]"
        // returns 0, and "[a][b]" checks only "[b]".
        int open = s.lastIndexOf('[');
        if (open < 0) {
            return 0;
        }
        String code = s.substring(open);
        return codeToFile.containsKey(code) ? code.length() : 0;
    }

    Drawable drawableFor(Context context, String code, int sizePx) {
        Bitmap bitmap = bitmapFor(context, code);
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // The bounds form a sizePx square whatever the image's own size, since ImageSpan draws the
        // drawable at its bounds.
        drawable.setBounds(0, 0, sizePx, sizePx);
        return drawable;
    }

    Bitmap bitmapFor(Context context, String code) {
        ensureLoaded(context);
        String file = codeToFile.get(code);
        if (file == null) {
            return null;
        }
        // Only decoded bitmaps are cached, so a missing file is tried again on the next call.
        Bitmap bitmap = bitmaps.get(code);
        if (bitmap == null) {
            try (InputStream in = context.getAssets().open(ASSET_DIR + file)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(TAG, "missing emoticon image " + file);
            }
            if (bitmap != null) {
                bitmaps.put(code, bitmap);
            }
        }
        return bitmap;
    }

    static int sizeFor(Context context, int type) {
        float density = context.getResources().getDisplayMetrics().density;
        int dp = type == TYPE_INPUT ? 22 : 18;
        // The size is rounded to whole pixels. TYPE_TEXT at density 2.0 gives 18 * 2 + 0.5 = 36.5,
        // so 36 px; TYPE_INPUT at 3.0 gives 66.5, so 66 px. Any type other than TYPE_INPUT gets
        // the text size.
        return (int) (dp * density + 0.5f);
    }

    private synchronized void ensureLoaded(Context context) {
        if (loaded) {
            return;
        }
        // loaded is set before reading, so a missing or unreadable table is not retried; the set
        // then stays empty and every code stays text.
        loaded = true;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getApplicationContext().getAssets().open(ASSET_TABLE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a comma, or starting with one, are skipped; "f000.png,[微笑]" splits
                // at index 8 into file and code.
                int comma = line.indexOf(',');
                if (comma <= 0) {
                    continue;
                }
                String file = line.substring(0, comma).trim();
                String code = line.substring(comma + 1).trim();
                // Codes the pattern could never find are dropped. A repeated code keeps its first
                // position in panel order but takes the file from its last line.
                if (!file.isEmpty() && CODE_PATTERN.matcher(code).matches()) {
                    codeToFile.put(code, file);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "no emoticon table in assets: " + ASSET_TABLE);
        }
    }
}
