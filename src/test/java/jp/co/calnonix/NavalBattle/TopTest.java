/*
 * Checks the title screen: the launcher activity is Top, its start button stays disabled until a
 * fleet is saved, the hard button shows once RELEASE_FLG is set, and each button or menu item
 * starts the expected screen with the expected mode_flg extra. Started screens are read from
 * Robolectric's record of started intents rather than run, except the manual, which is built so
 * its text can be checked.
 */
package jp.co.calnonix.NavalBattle;

import static jp.co.calnonix.NavalBattle.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopTest {
    /** Launches the activity that the manifest declares as the launcher, as Android does. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The launcher class is loaded by name from the intent's component, so the test checks
        // which class the manifest names.
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().visible();
    }

    private static Intent clicked(Activity top, int button) {
        top.findViewById(button).performClick();
        // Gives the intent that the click started, taken from Robolectric's record.
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTitleScreen() throws Exception {
        Activity top = launch().get();
        assertTrue(top instanceof Top);
        ImageView title = top.findViewById(R.id.titleImage);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(R.drawable.title, shadowOf(title.getDrawable()).getCreatedFromResId());
        // With no saved fleet, start is disabled, edit is enabled and hard is hidden.
        assertFalse(top.findViewById(R.id.startBtn).isEnabled());
        assertTrue(top.findViewById(R.id.editBtn).isEnabled());
        assertNotEquals(View.VISIBLE, top.findViewById(R.id.hardBtn).getVisibility());
    }

    @Test
    public void startOpensNormalGameOnceAFleetIsSaved() throws Exception {
        ActivityController<Activity> top = launch();
        saveFleet();
        // Pausing and resuming makes Top read the fleet saved after it opened.
        top.pause().resume();
        Intent game = clicked(top.get(), R.id.startBtn);
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertTrue(game.hasExtra("mode_flg"));
        // The default is true, so reading false shows the extra really carries false.
        assertFalse(game.getBooleanExtra("mode_flg", true));
    }

    @Test
    public void editOpensEditorAgainAfterComingBack() throws Exception {
        ActivityController<Activity> top = launch();
        assertEquals(Edit.class.getName(), clicked(top.get(), R.id.editBtn).getComponent().getClassName());
        // After a full stop and restart, the edit button still opens the editor.
        top.pause().stop().restart().start().resume();
        assertEquals(Edit.class.getName(), clicked(top.get(), R.id.editBtn).getComponent().getClassName());
    }

    @Test
    public void hardShowsAfterAWinAndOpensHardGame() throws Exception {
        saveFleet();
        ActivityController<Activity> top = launch();
        assertNotEquals(View.VISIBLE, top.get().findViewById(R.id.hardBtn).getVisibility());
        // RELEASE_FLG is set directly, as a win stores it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("RELEASE_FLG", true).commit();
        top.pause().resume();
        assertEquals(View.VISIBLE, top.get().findViewById(R.id.hardBtn).getVisibility());
        Intent game = clicked(top.get(), R.id.hardBtn);
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        // The default is false, so reading true shows hard mode was requested.
        assertTrue(game.getBooleanExtra("mode_flg", false));
    }

    @Test
    public void manualMenuOpensTheFourSections() throws Exception {
        Activity top = launch().get();
        shadowOf(top).clickMenuItem(1);
        Intent manual = shadowOf(top).getNextStartedActivity();
        assertEquals(Manual.class.getName(), manual.getComponent().getClassName());
        Manual screen = Robolectric.buildActivity(Manual.class, manual).setup().visible().get();
        StringBuilder shown = new StringBuilder();
        collect(screen.getWindow().getDecorView(), shown);
        for (int id : new int[] {R.string.inst_title_1, R.string.inst_1, R.string.inst_title_2, R.string.inst_2,
                R.string.inst_title_3, R.string.inst_3, R.string.inst_title_4, R.string.inst_4}) {
            // The pipes around each text match only a whole TextView text, so a text found inside
            // a longer one does not count.
            assertTrue(text(id), shown.indexOf("|" + text(id) + "|") >= 0);
        }
    }

    private static void collect(View v, StringBuilder out) {
        // Only text views that are shown count, and the walk goes into every child of each
        // ViewGroup.
        if (v instanceof TextView && v.isShown()) out.append('|').append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
