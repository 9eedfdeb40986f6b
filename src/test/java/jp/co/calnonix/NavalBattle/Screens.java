package jp.co.calnonix.NavalBattle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: a saved fleet, finger taps on a grid cell, and the main looper's clock. */
final class Screens {
    /** The saved fleet: 4-cell ship down from 2, 3-cell ship left from 23, 2-cell ship down from 24. */
    static final int[] FOUR = {2, 8, 14, 20}, THREE = {23, 22, 21}, TWO = {24, 30};

    private Screens() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void saveFleet() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("FOUR_SQUARE_1", 2).putBoolean("FOUR_DIRECTION_1", true)
                .putInt("THREE_SQUARE_1", 23).putBoolean("THREE_DIRECTION_1", false)
                .putInt("TWO_SQUARE_1", 24).putBoolean("TWO_DIRECTION_1", true).commit();
    }

    /** A finger tap in the middle of the cell, as the touch screen delivers it. */
    static void tap(GridView grid, int index) {
        View cell = grid.getChildAt(index);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(int id) {
        return context().getString(id);
    }

    static boolean prefs(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context()).contains(key);
    }

    /** The message of the dialog on screen, or null when none shows. */
    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE for OK, BUTTON_NEUTRAL for Cancel). */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(100);
    }

    static int tag(GridView grid, int index) {
        return (Integer) grid.getChildAt(index).getTag();
    }

    static int image(GridView grid, int index) {
        return shadowOf(((ImageView) grid.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    static int background(GridView grid, int index) {
        return shadowOf(grid.getChildAt(index).getBackground()).getCreatedFromResId();
    }
}
