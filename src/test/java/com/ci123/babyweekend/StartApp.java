/*
 * Runs the app end to end once under Robolectric against the stub server and records what it
 * shows, as a command rather than a check. start reads its options from system properties, starts
 * the server and opens the launcher intent. It then loops in run, where each slice of looper time
 * is followed by opening every activity the app has started; opened activities go into stack and
 * are removed once finishing. When time is up, the visible part of the stack is printed as view
 * trees through line, which also buffers into out, and drawn to a PNG. Windows come from
 * WindowManagerGlobal's view list and are matched to activities by context or window token.
 */
package com.ci123.babyweekend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"), not a test: surefire runs it only when named,
 * {@code mvn -B test -Dtest=StartApp [-Dstart.data=path/to/data.json]}. It runs stubs/server on the
 * data file (default stubs/server/data/sample.json; images from the folder "files" beside it) on ports
 * 80 and 443, starts the app from the manifest's launcher (MyApplication, then SplashActivity), agrees
 * to the first-run privacy dialog as a user would (-Dstart.agree=false stops there), opens each screen
 * the app starts for -Dstart.seconds of the app's time (default 12), and prints what the screen shows:
 * the top screen and those under its translucent pop-ups, each window as a view tree with ids and
 * texts (-Dstart.bounds=true adds each view's place and size), also written to target/screen.txt, and
 * drawn with Robolectric's native graphics to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Only intents whose class starts with this prefix are built as activities; any other start is
     * logged and left alone.
     */
    private static final String PKG = "com.ci123.babyweekend";
    /**
     * Activities opened so far, oldest first; run removes the finishing or destroyed ones, and
     * shown() reads the list from the top down.
     */
    private final List<Activity> stack = new ArrayList<>();
    /**
     * Everything printed by line, kept so it can be written to target/screen.txt at the end.
     */
    private final StringBuilder out = new StringBuilder();

    @Test
    public void start() throws Exception {
        Path data = Paths.get(System.getProperty("start.data", "stubs/server/data/sample.json"));
        // Only the exact text false turns agreeing off; an unset or any other value agrees.
        boolean agree = !"false".equals(System.getProperty("start.agree"));
        // A value that is not a number throws NumberFormatException before the server starts.
        long seconds = Long.parseLong(System.getProperty("start.seconds", "12"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        // The try begins only after the server is up, so finally stops a server that did start.
        StubServer server = StubServer.start(data, 80, 443);
        try {
            Application app = RuntimeEnvironment.getApplication();
            line("stubs/server on " + data.toAbsolutePath() + " (http :" + server.httpPort() + ", https :" + server.httpsPort() + ")");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launch);
            // One second of app time lets the splash show its privacy dialog before agreeToPrivacy
            // looks for it.
            run(1);
            if (agree) {
                agreeToPrivacy();
                run(seconds);
            }
            // The output files are written only after the run; an exception earlier leaves no
            // files, but the server is still stopped.
            Files.createDirectories(Paths.get("target"));
            printScreen();
            savePng(Paths.get("target/screen.png"));
            Files.write(Paths.get("target/screen.txt"), out.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    /** Runs the app for this many seconds of its time, opening each screen it starts (real time passes for the network). */
    private void run(long seconds) throws InterruptedException {
        // Time moves in 100 ms steps, so 12 seconds gives 120 steps. After each step every queued
        // start is opened, and 30 ms of real sleep lets server answers from other threads arrive
        // between steps.
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(next);
            }
            // Dropping finished activities keeps the end of stack as the screen a user would see.
            stack.removeIf(a -> a.isFinishing() || a.isDestroyed());
            Thread.sleep(30);
        }
    }

    private void open(Intent intent) {
        // An intent with no component, such as a VIEW to a web link, has no class and is only
        // logged.
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (cls == null || !cls.startsWith(PKG)) {
            line("started outside the app: " + intent);
            return;
        }
        // The log drops the package and its dot; for example,
        // com.ci123.babyweekend.home.HomeActivity prints as home.HomeActivity.
        line("opens " + cls.substring(PKG.length() + 1) + extras(intent));
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            stack.add(Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true).get());
        } catch (Throwable t) {
            line("  " + cls + " failed: " + t);
            t.printStackTrace();
        }
    }

    /** The first-run privacy dialog: tick the box, then "同意". */
    private void agreeToPrivacy() {
        // The first window holding both views is taken as the dialog, and the screen is printed
        // before the taps so the log shows it. If no window holds both, nothing is tapped and the
        // run goes on.
        for (View root : roots()) {
            View box = root.findViewById(R.id.agree_ll);
            View ok = root.findViewById(R.id.text_agree);
            if (box != null && ok != null) {
                printScreen();
                line("taps agree_ll, then text_agree");
                // The box is ticked before agreeing, because agreeing with it unticked only shows
                // a refusal toast.
                box.performClick();
                ok.performClick();
                return;
            }
        }
    }

    private void printScreen() {
        List<String> names = new ArrayList<>();
        for (Activity a : stack) {
            names.add(a.getClass().getSimpleName());
        }
        line("");
        line("=== the screen (screens open: " + names + ")");
        // Only the activities shown() picks are printed, each with its windows from the bottom up.
        for (Activity a : shown()) {
            for (View root : windowsOf(a)) {
                line("--- " + a.getClass().getName() + ", window " + root.getWidth() + "x" + root.getHeight());
                tree(root, "");
            }
        }
    }

    /** Prints the view and its children that can be seen (shown, and inside the window: not a pager's other pages). */
    private void tree(View v, String indent) {
        // The root, which has an empty indent, is printed whenever it is visible. A child is
        // skipped, with everything below it, when no part of it lies on screen, such as a
        // ViewPager's other pages.
        if (v.getVisibility() != View.VISIBLE || (!indent.isEmpty() && !v.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        StringBuilder b = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Boolean.getBoolean is true only when the system property start.bounds equals true,
        // ignoring case.
        if (Boolean.getBoolean("start.bounds")) {
            b.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        }
        if (v.getId() != View.NO_ID) {
            String name;
            try {
                // Ids with no entry name, such as ones made at runtime, throw
                // Resources.NotFoundException, and the raw number is printed instead.
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                name = String.valueOf(v.getId());
            }
            b.append(" #").append(name);
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                // Newlines are escaped so each view stays on one output line.
                b.append(" \"").append(t.toString().replace("\n", "\\n")).append('"');
            } else if (((TextView) v).getHint() != null) {
                b.append(" hint \"").append(((TextView) v).getHint()).append('"');
            }
            // CompoundButton is a TextView, so its checked state is added inside this branch.
            if (v instanceof CompoundButton) {
                b.append(((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]");
            }
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            b.append(" [image]");
        } else if (v instanceof WebView) {
            b.append(" url=").append(((WebView) v).getUrl());
        }
        line(b.toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                tree(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Draws the windows on screen, each at its place, dimming behind dialogs, into a PNG. */
    private void savePng(Path file) {
        // Roots from all shown activities, lowest first, so later windows paint over earlier ones.
        List<View> roots = new ArrayList<>();
        for (Activity a : shown()) {
            roots.addAll(windowsOf(a));
        }
        if (roots.isEmpty()) {
            return;
        }
        try {
            // The first root, the lowest shown activity's window, sets the image size; Math.max
            // keeps a zero-sized window from failing createBitmap.
            View base = roots.get(0);
            int w = Math.max(1, base.getWidth());
            int h = Math.max(1, base.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (View root : roots) {
                if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                    // A window that dims behind it darkens everything drawn so far; for example,
                    // dimAmount 0.6 gives alpha 153.
                    if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                    }
                }
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                // Centred windows are placed in the middle of the base. For example, a 600 by 400
                // window on the 720 by 1280 screen these qualifiers give goes to 60, 440.
                if (root != base && root.getLayoutParams() instanceof WindowManager.LayoutParams
                        && (((WindowManager.LayoutParams) root.getLayoutParams()).gravity & Gravity.CENTER) == Gravity.CENTER) {
                    at[0] = (w - root.getWidth()) / 2; // a centred dialog
                    at[1] = (h - root.getHeight()) / 2;
                }
                // save and restore undo the translation, so each window is placed from the origin.
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
            try (OutputStream os = new FileOutputStream(file.toFile())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            line("drawn to " + file.toAbsolutePath());
        } catch (Throwable t) {
            line("no PNG (drawing failed here: " + t + ")");
        }
    }

    /** The screens that can be seen: the top one and, under translucent ones, those below down to an opaque one. */
    private List<Activity> shown() {
        // Walks down from the top while the activity is translucent and stops at the first opaque
        // one; the bottom activity is always included. For example, [Home, Notice] with a
        // translucent Notice gives both. An empty stack gives -1 and an empty list.
        int from = stack.size() - 1;
        while (from > 0 && translucent(stack.get(from))) {
            from--;
        }
        return from < 0 ? new ArrayList<>() : new ArrayList<>(stack.subList(from, stack.size()));
    }

    private static boolean translucent(Activity a) {
        // windowIsTranslucent is read from the activity's theme, and the finally block recycles
        // the TypedArray even if reading fails.
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return t.getBoolean(0, false);
        } finally {
            t.recycle();
        }
    }

    /** An activity's windows (its own and its dialogs'), bottom first. */
    private static List<View> windowsOf(Activity a) {
        List<View> list = new ArrayList<>();
        // A decor that is not attached is left out, but its dialogs can still be found below.
        View decor = a.getWindow().getDecorView();
        if (decor.isAttachedToWindow()) {
            list.add(decor); // the activity's own window lies under its dialogs
        }
        for (View root : roots()) {
            if (root == decor) {
                continue;
            }
            // Another root belongs to this activity when its context unwraps to it, or when its
            // window token is the decor's window or application token.
            Object token = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
            if (activityOf(root.getContext()) == a
                    || (token != null && (token == decor.getWindowToken() || token == decor.getApplicationWindowToken()))) {
                list.add(root);
            }
        }
        return list;
    }

    private static List<View> roots() {
        // WindowManagerGlobal keeps every added root view in its private mViews list, read here by
        // reflection. The copy stops later window changes from altering the list while it is
        // walked.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return new ArrayList<>(views);
    }

    private static Activity activityOf(Context c) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around an activity, until an
        // Activity is found; any other base context gives null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static String extras(Intent intent) {
        StringBuilder b = new StringBuilder();
        // The data first, then every extra as key=value, using each value's string form.
        if (intent.getData() != null) {
            b.append(" data=").append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) {
                b.append(' ').append(k).append('=').append(intent.getExtras().get(k));
            }
        }
        return b.toString();
    }

    private void line(String s) {
        // Each line goes both to standard output and into out.
        System.out.println(s);
        out.append(s).append('\n');
    }

}
