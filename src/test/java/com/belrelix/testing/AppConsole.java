/*
 * Runs the app interactively inside a Robolectric test. session starts StubBackend, seeds the
 * locks and the device, builds the launch activity, and then reads commands from standard input
 * until quit, end of input or an empty stack. Commands act on the views numbered by the last
 * print, which fills shown and gathers scrollable views in lists. settle runs the clock and
 * sleeps, pushes the screens the app started onto stack and pops finished ones, handing results
 * down. stack mirrors the back stack: only its last entry is resumed, and those below are stopped.
 */
package com.belrelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonwidget.loackview.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app driven from a terminal (run by start.sh, not by the test run: its name is no test's name).
 * Starts the stand-in server, launches the manifest's launcher (or the activity named by the system
 * property console.activity), keeps the stack of screens the app starts and finishes, and after each
 * command read from stdin prints the top screen's visible texts (and the pages web views loaded).
 * Commands: show, tap, type, back, wait, swipe, draw, scroll, slide, pick, broadcast, network, locate, contact,
 * quit. The seed's door locks are in Bluetooth reach (StandInLocks). The screen is a common phone's, 360 x 640 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppConsole {

    /** A screen on the stack: its controller and the request code it was started with (-1: none). */
    private static class Screen {
        /**
         * Drives this screen's lifecycle calls and gives its activity.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * The intent it was started with, passed back to the screen below together with its
         * result.
         */
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Bottom first; the last entry is the top screen.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * The views the last print numbered, index for index with their [n] labels; tap, type, pick
     * and find look them up here, so they stay as printed until the next print.
     */
    private final List<View> shown = new ArrayList<>();
    /** The lists and scroll views on the shown window (scroll moves the first or the one named). */
    private final List<View> lists = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void session() throws Exception {
        StubBackend.start(false);
        StandInLocks.seeded();
        Device.ready();
        // An empty name means the manifest's launcher.
        String name = System.getProperty("console.activity", "");
        Intent launch = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // -1: the first screen was not started for a result.
        start(launch, -1);
        settle(600);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (!stack.isEmpty()) {
            // The prompt is written only on a terminal; piped input is echoed instead, so the
            // output shows each command.
            System.out.print(System.console() != null ? "> " : "");
            String line = in.readLine();
            // readLine gives null at end of input, which ends the session like quit.
            if (line == null || line.trim().equals("quit")) {
                break;
            }
            if (System.console() == null) {
                System.out.println("> " + line); // echoes piped commands
            }
            // A failing command prints its trace and the loop goes on, so one bad command does not
            // end the session.
            try {
                // Unknown commands print the usage and skip settle and print.
                if (run(line.trim())) {
                    settle(600);
                    print();
                }
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
        }
    }

    /** Runs one command; false for a command it does not know. */
    private boolean run(String line) throws Exception {
        // At most three parts: the command, its first argument, and the rest of the line unsplit,
        // which broadcast reads as its extras.
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "show":
                return true;
            case "tap":
                // Everything after the command word, so a text with spaces stays whole.
                tap(find(line.substring(3).trim()));
                return true;
            case "type":
                type(line.substring(4).trim());
                return true;
            case "back":
                // A showing dialog gets back first, as it would on a device.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                return true;
            case "broadcast":
                // Addressed to the app's package, with the package name added as a category.
                Intent sent = new Intent(words[1]).setPackage(app.getPackageName()).addCategory(app.getPackageName());
                for (String extra : words.length > 2 ? words[2].split("\\s+") : new String[0]) {
                    // Each name=value pair becomes a string extra, split at the first '='.
                    sent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                app.sendBroadcast(sent);
                return true;
            case "swipe":
                ViewPager pager = pager(top().getWindow().getDecorView());
                // One page forward, or one back when the line contains back.
                pager.setCurrentItem(pager.getCurrentItem() + (line.contains("back") ? -1 : 1));
                return true;
            case "draw":
                // The cells are the numbers after the command word.
                draw(lockPattern(top().getWindow().getDecorView()), line.substring(4).trim().split("\\s+"));
                return true;
            case "network":
                // Anything but wifi selects mobile.
                Device.network(words[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
                return true;
            case "locate":
                String[] fix = line.split("\\s+");
                // Words after the two coordinates are passed on as place names, none when absent.
                Device.locate(Double.parseDouble(fix[1]), Double.parseDouble(fix[2]), Arrays.copyOfRange(fix, 3, fix.length));
                return true;
            case "contact":
                Device.pick(words[1]);
                return true;
            case "wait":
                // Seconds may be fractional: "wait 1.5" hands Device.clock 1500 ms.
                Device.clock((long) (Double.parseDouble(words[1]) * 1000));
                return true;
            case "scroll":
                // The last word is the direction, and a second word that is neither back nor end
                // names the list. "scroll list back" gives list and back, and "scroll end" gives
                // no name and end. "scroll" alone takes "scroll" as its direction, so it makes one
                // drag upwards.
                String[] how = line.split("\\s+");
                String way = how[how.length - 1];
                String named = how.length > 1 && !how[1].matches("back|end") ? how[1] : null;
                scroll(named, way.equals("back"), way.equals("end"));
                return true;
            case "slide":
                slide((SeekBar) find(words[1]), Integer.parseInt(words[2]));
                return true;
            case "pick":
                pick(line.substring(4).trim());
                return true;
            default:
                System.out.println("commands: show | tap <index, text or id name> | type <index or hint> <text> | swipe [back] | draw <cells 0-8> | broadcast <action> [name=value ...] | scroll [id name] [back | end] | slide <index or id name> <progress> | pick <wheel item> | network wifi|mobile | locate <latitude> <longitude> [place] | contact <id or name> | back | wait <seconds> | quit");
                return false;
        }
    }

    /** The first shown gesture pattern view of a view tree (draw moves over its cells). */
    private View lockPattern(View view) {
        // Depth first, children in order, so the first shown match wins.
        if (view instanceof LockPatternView && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = lockPattern(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down on the first cell (0..8, row by row), moving through the others, lifted. */
    private void draw(View grid, String[] cells) {
        // Each cell is a third of the view's width and height.
        float w = grid.getWidth() / 3f, h = grid.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int c = Integer.parseInt(cells[i]);
            // Cell c is touched at its centre, column c % 3 and row c / 3: cell 5 lies at (2.5w,
            // 1.5h). All events share the time t.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (c % 3 + 0.5f) * w, (c / 3 + 0.5f) * h, 0));
        }
        // Lifted after the last move, with the same time.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The first shown ViewPager of a view tree (swipe turns its page). */
    private ViewPager pager(View view) {
        if (view instanceof ViewPager && view.isShown()) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity top() {
        // The top is the last entry of the stack.
        return stack.get(stack.size() - 1).controller.get();
    }

    /** Builds and pushes the activity an intent names (resolved by the package manager when implicit). */
    private void start(Intent intent, int requestCode) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.activityInfo.name : null;
        if (name == null) {
            // Nothing in the app: with a screen on top, the intent goes to Device.answer, and it
            // is printed only when that returns false.
            if (!stack.isEmpty() && Device.answer(top(), intent)) {
                return;
            }
            System.out.println("(started outside the app: " + intent + ")");
            return;
        }
        // Throws if the named class is no Activity.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The screen below is paused before the new one is set up and stopped after it, the order
        // Android uses when one activity starts another.
        if (below != null) {
            below.controller.pause();
        }
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
        if (below != null) {
            below.controller.stop();
        }
    }

    /**
     * Lets the main looper, the HTTP threads and the clock run for about millis, following started and finished
     * screens.
     */
    private void settle(long millis) throws Exception {
        // Rounds of 50 ms: 600 ms makes 12 rounds, each advancing the clock and really sleeping,
        // so HTTP threads can answer.
        for (long t = 0; t < millis; t += 50) {
            Device.clock(50);
            Thread.sleep(50);
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            // Drains every intent the top screen started this round.
            for (ShadowActivity.IntentForResult next; !stack.isEmpty()
                    && (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next); // the list hands out the latest first
            }
            // Empties the application's own queue of started intents, which the loop above does
            // not read.
            shadowOf(app).clearNextStartedActivities();
            Device.runServices();
            // Started in the order the app started them, so the last one ends on top.
            for (ShadowActivity.IntentForResult next : started) {
                start(next.intent, next.requestCode);
            }
            // Walks from the top down, so removals do not shift the indexes still to visit.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(i);
                }
            }
            // No screen left ends settle early, and session's loop then stops.
            if (stack.isEmpty()) {
                System.out.println("(the app has no screen left)");
                return;
            }
        }
    }

    /** Pops a finished screen, handing its result to the one below and resuming that one when it comes on top. */
    private void finish(int i) {
        Screen gone = stack.remove(i);
        // After the removal, i equals the size only if the screen was the top.
        boolean wasTop = i == stack.size();
        if (wasTop) {
            // Only the top was resumed, so only it needs pause and stop; screens below were
            // already stopped when covered.
            gone.controller.pause().stop();
        }
        gone.controller.destroy();
        // A result goes only to a screen below, and only when the gone screen was started with a
        // request code of 0 or more.
        if (i > 0 && gone.requestCode >= 0) {
            ShadowActivity result = shadowOf(gone.controller.get());
            shadowOf(stack.get(i - 1).controller.get()).receiveResult(gone.intent, result.getResultCode(), result.getResultIntent());
        }
        if (wasTop && i > 0) {
            // Only a finished top brings the one below back; a screen under a finished middle one
            // stays stopped.
            stack.get(i - 1).controller.restart().resume();
        }
    }

    /** Prints the top screen, the dialog shown over it and the latest toast, numbering the views. */
    private void print() {
        // Cleared first, so numbering restarts at 0 and views of the former screen cannot be
        // chosen.
        shown.clear();
        lists.clear();
        if (stack.isEmpty()) {
            return;
        }
        System.out.println("== " + top().getClass().getName());
        collect(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getName());
            lists.clear(); // a finger reaches the dialog only
            collect(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            // Reset, so the same toast is printed once.
            ShadowToast.reset();
        }
    }

    /** Lists visible texts, hints and edit fields, and clickable views without text by their id name. */
    private void collect(View view) {
        // An invisible or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if ((view instanceof AbsListView || view instanceof RecyclerView || view instanceof ScrollView)
                && view.getGlobalVisibleRect(new Rect())) {
            lists.add(view);
        }
        String label = null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "edit" : view.isClickable() ? "button" : "text";
            CharSequence hint = text.getHint();
            // A TextView is listed when it has text or a hint; an edit field is listed always,
            // even empty, so it can be typed into.
            if (text.length() > 0 || hint != null || view instanceof EditText) {
                label = kind + ": " + text.getText() + (hint != null ? "  (hint: " + hint + ")" : "");
            }
        } else if (view instanceof SeekBar) {
            label = "slider: " + idName(view) + " " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax();
        } else if (view instanceof NumberPicker && ((NumberPicker) view).getDisplayedValues() != null) {
            NumberPicker wheel = (NumberPicker) view;
            // Displayed values are indexed from the minimum: value 5 with a minimum of 3 shows
            // item 2.
            label = "wheel: " + wheel.getDisplayedValues()[wheel.getValue() - wheel.getMinValue()]
                    + "  (items: " + String.join(", ", wheel.getDisplayedValues()) + ")";
        } else if (view instanceof WebView) {
            label = "web: " + page((WebView) view);
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            label = "pager: page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount();
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            CharSequence word = view.getContentDescription();
            label = "tap: " + idName(view) + (word != null ? "  (" + word + ")" : "");
        }
        if (label != null) {
            // The printed index is the view's position in shown.
            System.out.println(String.format("[%d] %s", shown.size(), label));
            shown.add(view);
        }
        // A NumberPicker stands for its own children, so they are not listed.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        try {
            // Views whose id has no resource entry fall back to their class name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }

    /** The listed view with that index, else the first whose text, hint or id name is that text. */
    private View find(String what) {
        // A number below the count is an index; a larger number is matched as text instead.
        if (what.matches("\\d+") && Integer.parseInt(what) < shown.size()) {
            return shown.get(Integer.parseInt(what));
        }
        for (View view : shown) {
            TextView text = view instanceof TextView ? (TextView) view : null;
            if (text != null && (what.contentEquals(text.getText()) || text.getHint() != null && what.contentEquals(text.getHint()))
                    || view.getId() > 0xffffff && what.equals(idName(view))) { // a resource id
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + what + " on this screen (show lists them)");
    }

    /** Sets the text of the edit field named by its index or hint at the start of the line. */
    private void type(String line) {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i) instanceof EditText) {
                EditText edit = (EditText) shown.get(i);
                // The field is named by its index or its hint; the space appended to both sides
                // means index 1 does not match a line starting "12".
                for (CharSequence name : new CharSequence[] {String.valueOf(i), edit.getHint()}) {
                    if (name != null && (line + " ").startsWith(name + " ")) {
                        // The text is what follows the name, trimmed.
                        edit.setText(line.substring(name.length()).trim());
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no edit field " + line + " on this screen (show lists them)");
    }

    /** Clicks the view or its nearest clickable ancestor; a view inside a list is clicked as its item. */
    private void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Children of an AdapterView are its items, so the click goes through performItemClick
            // with the row's position and id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // The first clickable view up the tree takes the tap, or reports that it is disabled.
            if (v.isClickable()) {
                if (v.isEnabled()) {
                    v.performClick();
                } else {
                    System.out.println("(not enabled: the screen ignores the tap)");
                }
                return;
            }
        }
        System.out.println("(nothing clickable there)");
    }

    /**
     * A finger over the shown list (the first, or the one of that id name) from near its bottom to near its top
     * (back: the other way), by most of its height; to its end: again, letting the app load what it pages in,
     * until nothing more is below.
     */
    private void scroll(String name, boolean back, boolean end) throws Exception {
        View list = lists.stream().filter(v -> name == null || name.equals(idName(v))).findFirst().orElseThrow(
                () -> new IllegalArgumentException("no list " + (name == null ? "" : name + " ") + "on this screen"));
        // At most 50 drags for end, so a list that keeps loading cannot hold the console forever.
        for (int i = 0; i < 50; i++) {
            Rect area = new Rect();
            list.getGlobalVisibleRect(area);
            // Starts 10% inside the edge it moves away from and drags 80% of the height: a list
            // from 0 to 500 px is dragged from 450 up to 50.
            float from = back ? area.top + area.height() * 0.1f : area.bottom - area.height() * 0.1f;
            // done never says stop, so the drag always covers its full path.
            drag(list.getRootView(), area.exactCenterX(), from, area.exactCenterX(), from + (back ? 0.8f : -0.8f) * area.height(), () -> false);
            if (!end) {
                return;
            }
            // Lets the app load what it pages in before checking for more below.
            settle(600);
            if (!list.canScrollVertically(1)) {
                return;
            }
        }
    }

    /** A finger on the seek bar's thumb, moved to where that progress lies, lifted. */
    private void slide(SeekBar bar, int progress) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The track is the width without padding, and the finger moves along the bar's vertical
        // middle.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = at[1] + bar.getHeight() / 2f;
        float left = at[0] + bar.getPaddingLeft(), range = bar.getMax() - bar.getMin();
        // From the thumb's current place to the target's: a 200 px track with min 0 and max 100
        // moves from 50 px to 150 px for progress 25 to 75.
        drag(bar.getRootView(), left + track * (bar.getProgress() - bar.getMin()) / range, y,
                left + track * (progress - bar.getMin()) / range, y, () -> false);
    }

    /** A finger on the wheel that lists the item, moving it up or down until the item is in its middle, lifted. */
    private void pick(String item) {
        for (View view : shown) {
            if (view instanceof NumberPicker && Arrays.asList(((NumberPicker) view).getDisplayedValues()).contains(item)) {
                NumberPicker wheel = (NumberPicker) view;
                // The value of the item is the minimum plus its index among the displayed values.
                int target = wheel.getMinValue() + Arrays.asList(wheel.getDisplayedValues()).indexOf(item);
                int[] at = new int[2];
                wheel.getLocationInWindow(at);
                float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f;
                // The distance is one wheel height per value to pass, plus one, downwards when the
                // value must fall. From 2 to 5 it is -4 heights, and done ends the drag as soon as
                // the wheel shows the target.
                float way = Math.signum(wheel.getValue() - target) * wheel.getHeight() * (Math.abs(target - wheel.getValue()) + 1);
                drag(wheel.getRootView(), x, y, x, y + way, () -> wheel.getValue() == target);
                return;
            }
        }
        throw new IllegalArgumentException("no wheel with " + item + " on this screen (show lists them)");
    }

    /**
     * A finger put down on the window at one point and moved slowly towards another, a few pixels at a
     * time, until it is there or done says so; it rests there before it is lifted, so nothing flings.
     */
    private static void drag(View window, float x0, float y0, float x1, float y1, BooleanSupplier done) {
        long t = SystemClock.uptimeMillis(), at = t;
        // One move per 4 px of the longer axis, at least one: a 400 px drag makes 100 moves, 5 ms
        // apart.
        int steps = Math.max(1, (int) (Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 4));
        float x = x0, y = y0;
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // done is checked before each move, so the finger stops where the goal was first met.
        for (int i = 1; i <= steps && !done.getAsBoolean(); i++) {
            x = x0 + (x1 - x0) * i / steps;
            y = y0 + (y1 - y0) * i / steps;
            window.dispatchTouchEvent(MotionEvent.obtain(t, at += 5, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The last move repeats the position 1000 ms later, and the lift shares that time.
        window.dispatchTouchEvent(MotionEvent.obtain(t, at += 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, at, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The address a web view loaded, with that page's title and the start of its text, fetched as the web view
     * would (or of the page it was handed as data).
     */
    private static String page(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        String address = web.getUrl(), html;
        try {
            // Covers http and https addresses.
            if (address != null && address.startsWith("http")) {
                // encoded as a web view sends it (the address may hold Chinese text)
                URL encoded = new URL(new URI(address).toASCIIString());
                HttpURLConnection connection = (HttpURLConnection) encoded.openConnection();
                // Error statuses are reported without reading a body, since getInputStream throws
                // for them.
                if (connection.getResponseCode() >= 400) {
                    return address + "  (HTTP " + connection.getResponseCode() + ")";
                }
                html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } else if (address == null && shadow.getLastLoadDataWithBaseURL() != null) {
                address = "(page data)";
                html = shadow.getLastLoadDataWithBaseURL().data;
            } else {
                return address == null ? "(nothing loaded)" : address;
            }
        } catch (IOException | URISyntaxException e) {
            return address + "  (" + e + ")";
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
        // Drops head, script and style elements whole, with the backreference pairing each closing
        // tag with its opening one. It then replaces other tags with spaces and collapses
        // whitespace; the title is matched in the raw HTML.
        String text = html.replaceAll("(?s)<(head|script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        // Only the first 60 characters of the text are shown.
        return address + "  (" + (title.find() ? "title: " + title.group(1).trim() + "; " : "") + "text: "
                + text.substring(0, Math.min(text.length(), 60)) + ")";
    }
}
