/*
 * Plays the battle screen under Robolectric against the fleet saved before each test, reading both
 * grids through cell tags: 0 for unfired sea, 6 for a miss, 7 for a hit, and 8, 9 and 11 for the
 * enemy's 4-, 3- and 2-cell ships. The enemy's ships lie hidden on mainMapGrid, and the player's
 * fleet is on miniMapGrid. A tap's shot shows as soon as tap returns, but the enemy's reply runs
 * on the main looper's clock, so the tests advance it with idle, and turn wraps one tap together
 * with that wait. The mode_flg extra chooses hard mode, as Top sends it.
 */
package jp.co.calnonix.NavalBattle;

import static jp.co.calnonix.NavalBattle.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Wreck tiles of a sunk enemy ship in normal mode; RED holds the ones hard mode draws.
     */
    private static final List<Integer> DAMAGED = Arrays.asList(R.drawable.tile_enemy_damaged_v_top,
            R.drawable.tile_enemy_damaged_v_hull, R.drawable.tile_enemy_damaged_v_bottom, R.drawable.tile_enemy_damaged_h_top,
            R.drawable.tile_enemy_damaged_h_hull, R.drawable.tile_enemy_damaged_h_bottom);
    private static final List<Integer> RED = Arrays.asList(R.drawable.tile_enemy_red_v_top,
            R.drawable.tile_enemy_red_v_hull, R.drawable.tile_enemy_red_v_bottom, R.drawable.tile_enemy_red_h_top,
            R.drawable.tile_enemy_red_h_hull, R.drawable.tile_enemy_red_h_bottom);
    /**
     * The saved fleet's cells in the order FOUR, THREE, TWO, which is the order of the mini tiles
     * checked on opening.
     */
    private static final int[] FLEET = IntStream.concat(IntStream.concat(Arrays.stream(FOUR), Arrays.stream(THREE)),
            Arrays.stream(TWO)).toArray();

    private Game game;
    private GridView enemy, mini;

    /**
     * Runs before each test, so every battle starts from the same player layout.
     */
    @Before
    public void fleet() {
        saveFleet();
    }

    /** Starts a battle as Top does, again until the enemy's ships cover 4, 3 and 2 cells. */
    private void start(boolean hard) {
        // Rebuilds the screen until tags 8, 9 and 11 cover exactly 4, 3 and 2 cells, so the tests
        // can find each enemy ship by its tag alone.
        do {
            game = Robolectric.buildActivity(Game.class, new Intent(context(), Game.class).putExtra("mode_flg", hard))
                    .setup().visible().get();
            enemy = game.findViewById(R.id.mainMapGrid);
            mini = game.findViewById(R.id.miniMapGrid);
        } while (cells(enemy, 8).length != 4 || cells(enemy, 9).length != 3 || cells(enemy, 11).length != 2);
    }

    private static int[] cells(GridView grid, int... tags) {
        // Indices come out in ascending order, which the assertArrayEquals checks below rely on.
        return IntStream.range(0, 36).filter(i -> IntStream.of(tags).anyMatch(t -> t == tag(grid, i))).toArray();
    }

    private String shown(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** One turn: the player's shot at the cell, then the enemy's reply; returns the cell the enemy fired at, or -1. */
    private int turn(int cell) {
        // Enemy shots show as tag 6 or 7 on the mini map, so comparing the sets before and after
        // finds the one new cell.
        int[] before = cells(mini, 6, 7);
        tap(enemy, cell);
        // Together with tap's 200 ms this passes 4200 ms, by which time the enemy's reply has
        // landed, as the timing test below shows.
        idle(4300);
        int[] after = cells(mini, 6, 7);
        // The result is -1 when the enemy did not fire, for example after a tap on a cell already
        // fired at.
        return IntStream.of(after).filter(i -> IntStream.of(before).noneMatch(j -> j == i)).findFirst().orElse(-1);
    }

    @Test
    public void opensWithHiddenEnemyAndTheSavedFleet() {
        start(false);
        for (int i = 0; i < 36; i++) assertEquals(R.drawable.tile_blank2, image(enemy, i));
        int[] minis = {R.drawable.tile_ship_top_v_mini, R.drawable.tile_ship_hull_v_mini, R.drawable.tile_ship_hull_v_mini,
            R.drawable.tile_ship_bottom_v_mini, R.drawable.tile_ship_top_h_mini, R.drawable.tile_ship_hull_h_mini,
            R.drawable.tile_ship_bottom_h_mini, R.drawable.tile_ship_top_v_mini, R.drawable.tile_ship_bottom_v_mini};
        // Vertical tiles top, hull, hull, bottom on 2 to 20, horizontal tiles on 23, 22, 21, and
        // vertical tiles on 24, 30.
        for (int k = 0; k < FLEET.length; k++) assertEquals(minis[k], background(mini, FLEET[k]));
        assertEquals(R.drawable.tile_blank_mini, background(mini, 0));
        assertEquals("1", shown(R.id.turnText));
        assertEquals(text(R.string.normalBullet), shown(R.id.attackType));
        for (int id : new int[] {R.id.enemyStatus1, R.id.enemyStatus2, R.id.enemyStatus3, R.id.playerStatus1,
                R.id.playerStatus2, R.id.playerStatus3}) {
            assertEquals(text(R.string.status1), shown(id));
        }
    }

    @Test
    public void normalShotsMissHitSinkAndIgnoreFiredCells() {
        start(false);
        int sea = cells(enemy, 0)[0];
        int[] two = cells(enemy, 11);
        turn(sea);
        assertEquals(6, tag(enemy, sea));
        assertEquals(R.drawable.tile_miss, image(enemy, sea));
        // A second tap on the missed cell draws no enemy reply and leaves the turn count at 2.
        assertEquals(-1, turn(sea));
        assertEquals("2", shown(R.id.turnText));

        turn(two[0]);
        assertEquals(R.drawable.tile_hit2, image(enemy, two[0]));
        // enemyStatus3 follows the 2-cell ship: one hit leaves it at status1, and the second sinks
        // it.
        assertEquals(text(R.string.status1), shown(R.id.enemyStatus3));
        // Without turn's wait, the sunk status and toast still show at once.
        tap(enemy, two[1]);
        assertEquals(text(R.string.status3), shown(R.id.enemyStatus3));
        assertEquals(text(R.string.destroyMessage3), ShadowToast.getTextOfLatestToast());
        for (int cell : two) {
            assertEquals(7, tag(enemy, cell));
            assertTrue(DAMAGED.contains(image(enemy, cell)));
            assertEquals(R.drawable.tile_fire, background(enemy, cell));
        }
    }

    @Test
    public void enemyRepliesOnTheMiniMapAndTheTurnAdvances() {
        start(false);
        tap(enemy, cells(enemy, 0)[0]);
        // After tap's 200 ms this reaches 2900 ms with no reply; at 3000 ms the attack toast
        // shows, and by 4200 ms exactly one cell has been fired at.
        idle(2700);
        assertEquals(0, cells(mini, 6, 7).length);
        idle(100);
        assertEquals(text(R.string.attackAlerts), ShadowToast.getTextOfLatestToast());
        idle(1200);
        int[] fired = cells(mini, 6, 7);
        assertEquals(1, fired.length);
        assertEquals("2", shown(R.id.turnText));
        // Whether the reply hit depends on whether the cell is in FLEET; a hit marks exactly one
        // player status as status2.
        boolean hit = IntStream.of(FLEET).anyMatch(c -> c == fired[0]);
        assertEquals(hit ? 7 : 6, tag(mini, fired[0]));
        assertEquals(hit ? R.drawable.tile_hit_mini : R.drawable.tile_miss_mini, image(mini, fired[0]));
        int damaged = (int) IntStream.of(R.id.playerStatus1, R.id.playerStatus2, R.id.playerStatus3)
                .filter(id -> shown(id).equals(text(R.string.status2))).count();
        assertEquals(hit ? 1 : 0, damaged);
    }

    @Test
    public void enemyFollowsUpAHitAlongItsNeighbours() {
        start(false);
        int[] sea = cells(enemy, 0);
        List<Integer> hits = new ArrayList<>();
        for (int k = 0; k < sea.length; k++) {
            int shot = turn(sea[k]);
            if (!hits.isEmpty()) {
                // A difference of 6 means the same column one row apart; a difference of 1 counts
                // only within one row, so 5 and 6 are not neighbours.
                boolean next = hits.stream().anyMatch(h -> Math.abs(h - shot) == 6
                        || (Math.abs(h - shot) == 1 && h / 6 == shot / 6));
                assertTrue("shot " + shot + " after hits " + hits, next);
                // Only the first enemy shot after its first hit is checked.
                return;
            }
            if (tag(mini, shot) == 7) hits.add(shot);
        }
        fail("the enemy never hit");
    }

    @Test
    public void enemyCountsRoomOnBothSidesOfASingleHit() throws Exception {
        start(false);
        for (String sunk : new String[] {"mPlayerTwo1", "mPlayerThree1"}) {
            // Reflection reaches the player's 2- and 3-cell ships and hits them to zero, so only
            // the 4-cell ship is still counted.
            java.lang.reflect.Field field = Game.class.getDeclaredField(sunk);
            field.setAccessible(true);
            Ship ship = (Ship) field.get(game);
            while (ship.getHitPoint() > 0) ship.hit();
        }
        // Only the 4-cell ship (2, 8, 14, 20) is left, hit at 14, with misses at 26 and 16.
        mini.getChildAt(14).setTag(7);
        mini.getChildAt(26).setTag(6);
        mini.getChildAt(16).setTag(6);
        // Vertically, 2 and 8 above and 20 below are open before the miss at 26, giving four
        // cells, so the 4-cell ship can still lie there.
        assertTrue(game.blankCheck(14, true));
        // With only 16 missed, 12, 13, 14, 15 would still fit horizontally; the miss at 13 leaves
        // just 14 and 15.
        mini.getChildAt(13).setTag(6);
        assertFalse(game.blankCheck(14, false));
    }

    @Test
    public void wideAreaShotHitsACrossOnceAGame() {
        start(false);
        // While unused, menu item 1 switches between the wide-area shot and the normal one, with a
        // toast each time.
        shadowOf(game).clickMenuItem(1);
        assertEquals(text(R.string.wideAreaBullet), shown(R.id.attackType));
        assertEquals(text(R.string.canonReady), ShadowToast.getTextOfLatestToast());
        shadowOf(game).clickMenuItem(1);
        assertEquals(text(R.string.normalBullet), shown(R.id.attackType));
        assertEquals(text(R.string.load1), ShadowToast.getTextOfLatestToast());
        shadowOf(game).clickMenuItem(1);

        tap(enemy, 14);
        idle(4000);
        // A wide-area shot at 14 (row 2, column 2) marks that cell and its four neighbours 8, 13,
        // 15 and 20.
        assertArrayEquals(new int[] {8, 13, 14, 15, 20}, cells(enemy, 6, 7));
        assertEquals(text(R.string.normalBullet), shown(R.id.attackType));
        assertEquals(text(R.string.load1), ShadowToast.getTextOfLatestToast());
        // Once the wide-area shot is spent, menu item 1 only reports charging and keeps the normal
        // bullet.
        shadowOf(game).clickMenuItem(1);
        assertEquals(text(R.string.charging), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.normalBullet), shown(R.id.attackType));

        // This lets the enemy's reply finish so that turn 2 begins; the tap on 0 then adds only 0,
        // a normal shot.
        idle(5300);
        assertEquals("2", shown(R.id.turnText));
        tap(enemy, 0);
        assertArrayEquals(new int[] {0, 8, 13, 14, 15, 20}, cells(enemy, 6, 7));
    }

    @Test
    public void wideAreaShotStaysOnTheGridAtEdgesAndCorners() {
        // Each row holds the target followed by the expected cells: 11 is row 1, column 5, so 12
        // (on the next row) is left out, and 30 is the bottom-left corner.
        int[][] blasts = {{11, 5, 10, 11, 17}, {30, 24, 30, 31}};
        for (int[] blast : blasts) {
            // A new game each pass, since the wide-area shot is only available once a game.
            start(false);
            shadowOf(game).clickMenuItem(1);
            tap(enemy, blast[0]);
            idle(4000);
            assertArrayEquals(Arrays.copyOfRange(blast, 1, blast.length), cells(enemy, 6, 7));
        }
    }

    @Test
    public void sinkingTheWholeEnemyFleetWinsAndUnlocksHard() {
        start(false);
        int[] ships = cells(enemy, 8, 9, 11);
        // One turn per enemy ship cell, so the last shot sinks the last ship.
        for (int cell : ships) turn(cell);
        assertEquals(text(R.string.resultMessage1), dialogMessage());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("RELEASE_FLG", false));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        // A fresh Top reads RELEASE_FLG and shows the hard button.
        Top top = Robolectric.buildActivity(Top.class).setup().get();
        assertEquals(View.VISIBLE, top.findViewById(R.id.hardBtn).getVisibility());
    }

    @Test
    public void losingTheWholeFleetShowsDefeat() {
        start(true);
        // The player fires at sea and at the 4-cell ship only, so the player cannot win, and the
        // loop stops as soon as a dialog shows.
        int[] targets = IntStream.concat(IntStream.of(cells(enemy, 0)), IntStream.of(cells(enemy, 8))).toArray();
        for (int k = 0; k < targets.length && dialogMessage() == null; k++) turn(targets[k]);
        assertEquals(text(R.string.resultMessage2), dialogMessage());
        for (int cell : FLEET) assertEquals(7, tag(mini, cell));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void hardModeAimsAfterAMissAndDrawsRedWrecks() {
        int first;
        // Retries until the enemy's first shot in hard mode is a miss.
        do {
            start(true);
            first = turn(cells(enemy, 0)[0]);
        } while (tag(mini, first) != 6);
        int[] two = cells(enemy, 11);
        int second = turn(two[0]);
        // The test expects the hard-mode enemy's next shot, after that miss, to land on the
        // player's fleet.
        assertTrue("shot " + second, IntStream.of(FLEET).anyMatch(c -> c == second));
        tap(enemy, two[1]);
        for (int cell : two) assertTrue(RED.contains(image(enemy, cell)));
    }

    @Test
    public void quitAsksFirst() {
        start(false);
        // Menu item 2 quits only after its exodus dialog is answered OK; Cancel keeps the game.
        shadowOf(game).clickMenuItem(2);
        assertEquals(text(R.string.exodus_message), dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(game.isFinishing());
        shadowOf(game).clickMenuItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }
}
