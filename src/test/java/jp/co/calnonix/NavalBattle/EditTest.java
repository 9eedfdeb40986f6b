/*
 * Drives the fleet editor under Robolectric on a 6 by 6 grid, where a cell's index is
 * row*6+column, and checks each cell's tag and tile. A ship is placed by tapping a start cell,
 * which shades each direction with room for the chosen type, and then tapping a shaded cell;
 * tapping a placed ship removes it. The tags seen here are 0 for sea, 1 for the start cell, 2, 3
 * and 5 for shading up, down and right, and 8, 9 and 11 for the 4-, 3- and 2-cell ships. Tests
 * that need a saved layout call Screens.saveFleet before open, because the editor shows it on
 * opening.
 */
package jp.co.calnonix.NavalBattle;

import static jp.co.calnonix.NavalBattle.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * Both fields are set by open, and every helper below reads them, so each test calls open
     * first.
     */
    private Edit edit;
    private GridView grid;

    private void open() {
        // setup runs create, start and resume, and visible attaches the window so the grid's cell
        // views exist for getChildAt and tap.
        edit = Robolectric.buildActivity(Edit.class, new Intent(context(), Edit.class)).setup().visible().get();
        grid = edit.findViewById(R.id.mapGrid);
    }

    private void pick(int radio) {
        edit.findViewById(radio).performClick();
    }

    private boolean picked(int radio) {
        return ((RadioButton) edit.findViewById(radio)).isChecked();
    }

    private String ok(int id) {
        // Reads the "OK!" mark beside a ship type, which is empty while that ship is unplaced.
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    /**
     * Pairs cells[k] with images[k], so images must be at least as long as cells; SEA has 36
     * entries so it covers any list of sea cells.
     */
    private void assertCells(int tag, int[] images, int... cells) {
        for (int k = 0; k < cells.length; k++) {
            assertEquals("tag of " + cells[k], tag, tag(grid, cells[k]));
            assertEquals("tile of " + cells[k], images[k], image(grid, cells[k]));
        }
    }

    private static final int[] SEA = new int[36];
    static {
        java.util.Arrays.fill(SEA, R.drawable.tile_blank2);
    }
    /**
     * _U tiles draw a vertical ship and _R tiles a horizontal one; the tests expect the top tile
     * on the upper cell, or on the right-hand cell of a horizontal ship.
     */
    private static final int TOP_U = R.drawable.tile_ship_top_u, HULL_U = R.drawable.tile_ship_hull_u,
            BOTTOM_U = R.drawable.tile_ship_bottom_u, TOP_R = R.drawable.tile_ship_top_r,
            HULL_R = R.drawable.tile_ship_hull_r, BOTTOM_R = R.drawable.tile_ship_bottom_r;

    @Test
    public void opensWithTheSavedFleetMarkedOk() {
        saveFleet();
        open();
        assertCells(8, new int[] {TOP_U, HULL_U, HULL_U, BOTTOM_U}, FOUR);
        // THREE runs left from 23, so 23 shows TOP_R and 21 shows BOTTOM_R.
        assertCells(9, new int[] {TOP_R, HULL_R, BOTTOM_R}, THREE);
        assertCells(11, new int[] {TOP_U, BOTTOM_U}, TWO);
        assertCells(0, SEA, 0, 1, 3, 35);
        assertEquals("OK!", ok(R.id.fourShipDeployable));
        assertEquals("OK!", ok(R.id.threeShipDeployable));
        assertEquals("OK!", ok(R.id.twoShipDeployable));
        // A recycled cell view takes the tag of the cell it now shows.
        MapAdapter adapter = (MapAdapter) grid.getAdapter();
        // Position 0 is sea and position 2 is the top of the 4-cell ship, so a stale tag would
        // read 0 here instead of 8.
        assertEquals(8, adapter.getView(2, adapter.getView(0, null, grid), grid).getTag());
    }

    @Test
    public void placesAShipByStartCellThenShadedDirection() {
        open();
        tap(grid, 14);
        // With no ship type chosen, a tap only raises the notSelected dialog, and the cell stays
        // sea.
        assertEquals(text(R.string.notSelected), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, tag(grid, 14));

        pick(R.id.fourSqRadio);
        tap(grid, 14);
        // From 14 (row 2, column 2) a 4-cell ship needs three more cells: down fits on 20, 26, 32
        // and right on 15, 16, 17, while up and left would leave the grid after 8, 2 and 13, 12,
        // so those stay sea.
        assertCells(1, new int[] {R.drawable.tile_starting2}, 14);
        int v = R.drawable.tile_shadow_v, h = R.drawable.tile_shadow_h;
        assertCells(3, new int[] {v, v, v}, 20, 26, 32);
        assertCells(5, new int[] {h, h, h}, 15, 16, 17);
        assertCells(0, SEA, 8, 2, 13, 12);
        // Tapping the start cell again cancels it and clears its shading.
        tap(grid, 14);
        assertCells(0, SEA, 14, 20, 26, 32, 15, 16, 17);

        tap(grid, 14);
        // 26 is a middle cell of the downward shading and still picks that direction; the unused
        // rightward shading is cleared.
        tap(grid, 26);
        assertCells(8, new int[] {TOP_U, HULL_U, HULL_U, BOTTOM_U}, 14, 20, 26, 32);
        assertCells(0, SEA, 15, 16, 17);
        assertEquals("OK!", ok(R.id.fourShipDeployable));
        // After a placement the editor moves its choice on to the next ship type.
        assertTrue(picked(R.id.threeSqRadio));
    }

    @Test
    public void shadingAndPlacementFollowTheGridAndTheOtherShips() {
        open();
        pick(R.id.fourSqRadio);
        tap(grid, 14);
        tap(grid, 32);
        // The 3-cell ship from 15: up and down fit, left crosses the 4-cell ship, right fits.
        tap(grid, 15);
        // From 15 the 3-cell ship needs two more cells: up shades 9 and 3, down begins at 21 and
        // right reaches 17, but left would run into 14, which keeps its ship tag, so 13 stays sea.
        assertCells(2, new int[] {R.drawable.tile_shadow_v, R.drawable.tile_shadow_v}, 9, 3);
        assertEquals(3, tag(grid, 21));
        assertEquals(8, tag(grid, 14));
        assertEquals(0, tag(grid, 13));
        assertEquals(5, tag(grid, 17));
        tap(grid, 3);
        // Tapping 3, the far end, places the ship on 3, 9, 15 with the top tile at 3, although 15
        // was the start.
        assertCells(9, new int[] {TOP_U, HULL_U, BOTTOM_U}, 3, 9, 15);
        assertTrue(picked(R.id.twoSqRadio));
        // The 2-cell ship from the bottom-left corner: only up and right stay on the grid.
        tap(grid, 30);
        assertEquals(2, tag(grid, 24));
        assertEquals(5, tag(grid, 31));
        tap(grid, 31);
        assertCells(11, new int[] {TOP_R, BOTTOM_R}, 31, 30);
        // With all three types placed, the choice wraps round to the 4-cell ship.
        assertTrue(picked(R.id.fourSqRadio));
        // Placing the same type again moves it: leftwards from the right edge.
        pick(R.id.twoSqRadio);
        tap(grid, 35);
        // Choosing a start for a type already placed clears its earlier cells at once.
        assertEquals(0, tag(grid, 30));
        tap(grid, 34);
        assertCells(11, new int[] {TOP_R, BOTTOM_R}, 35, 34);

        // The saved square is the top or right-hand end and the direction is true for vertical, so
        // the 3-cell ship saves 3 and the 2-cell ship saves 35 with false, whichever cell was
        // tapped first.
        shadowOf(edit).clickMenuItem(1);
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(context());
        assertEquals(14, saved.getInt("FOUR_SQUARE_1", -1));
        assertTrue(saved.getBoolean("FOUR_DIRECTION_1", false));
        assertEquals(3, saved.getInt("THREE_SQUARE_1", -1));
        assertTrue(saved.getBoolean("THREE_DIRECTION_1", false));
        assertEquals(35, saved.getInt("TWO_SQUARE_1", -1));
        assertFalse(saved.getBoolean("TWO_DIRECTION_1", true));
    }

    @Test
    public void tappingAPlacedShipRemovesItAndPicksItsType() {
        saveFleet();
        open();
        tap(grid, 22);
        // Tapping 22, the middle of the saved 3-cell ship, clears all of 23, 22, 21 and chooses
        // that type again.
        assertCells(0, SEA, THREE);
        assertTrue(picked(R.id.threeSqRadio));
        assertEquals("", ok(R.id.threeShipDeployable));
        assertEquals(8, tag(grid, 14));
        assertEquals("OK!", ok(R.id.fourShipDeployable));
    }

    @Test
    public void saveIsRefusedWhileAShipIsMissing() {
        open();
        pick(R.id.fourSqRadio);
        tap(grid, 0);
        tap(grid, 18);
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals(text(R.string.alert_message2), dialogMessage());
        // A refused save writes nothing, so the key is absent rather than merely unchanged.
        assertFalse(prefs("FOUR_SQUARE_1"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Reverting with nothing saved leaves every ship unplaced.
        shadowOf(edit).clickMenuItem(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertCells(0, SEA, 0, 6, 12, 18);
        assertEquals("", ok(R.id.fourShipDeployable));
        assertEquals("", ok(R.id.twoShipDeployable));
    }

    @Test
    public void savedFleetEnablesStartAndIsTheBattleFleet() {
        ActivityController<Top> top = Robolectric.buildActivity(Top.class).setup().visible();
        Button start = top.get().findViewById(R.id.startBtn);
        assertFalse(start.isEnabled());
        top.pause();
        open();
        pick(R.id.fourSqRadio);
        // 5 then 2 lays the 4-cell ship leftwards, 35 then 23 lays the 3-cell ship upwards, and 12
        // then 13 lays the 2-cell ship rightwards; the choice advances by itself between them.
        tap(grid, 5);
        tap(grid, 2);
        tap(grid, 35);
        tap(grid, 23);
        tap(grid, 12);
        tap(grid, 13);

        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals(text(R.string.alert_message1), dialogMessage());
        // The save button stores the layout before its dialog is answered, so Cancel only keeps
        // the editor open.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context()).getInt("FOUR_SQUARE_1", -1));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(edit.isFinishing());
        shadowOf(edit).clickMenuItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());

        top.resume();
        assertTrue(start.isEnabled());
        Game game = Robolectric.buildActivity(Game.class, new Intent(context(), Game.class).putExtra("mode_flg", false))
                .setup().visible().get();
        GridView mini = game.findViewById(R.id.miniMapGrid);
        // Rows follow the 4-, 3- and 2-cell ships, and tags holds the matching tag for each row.
        int[][] expected = {{5, 4, 3, 2}, {35, 29, 23}, {13, 12}};
        int[] tags = {8, 9, 11};
        for (int s = 0; s < 3; s++) {
            for (int cell : expected[s]) assertEquals("mini cell " + cell, tags[s], tag(mini, cell));
        }
    }

    @Test
    public void menuClearsRestoresAndCloses() {
        saveFleet();
        open();
        tap(grid, 22);
        // Menu item 3 asks with alert_message4 and, on OK, reloads the saved layout, bringing back
        // the ship removed just above.
        shadowOf(edit).clickMenuItem(3);
        assertEquals(text(R.string.alert_message4), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertCells(9, new int[] {TOP_R, HULL_R, BOTTOM_R}, THREE);
        assertEquals("OK!", ok(R.id.threeShipDeployable));

        // Menu item 2 asks with alert_message3 and, on OK, clears all 36 cells.
        shadowOf(edit).clickMenuItem(2);
        assertEquals(text(R.string.alert_message3), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 36; i++) assertCells(0, SEA, i);
        assertEquals("", ok(R.id.fourShipDeployable));
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals(text(R.string.alert_message2), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        shadowOf(edit).clickMenuItem(4);
        assertTrue(edit.isFinishing());
    }
}
