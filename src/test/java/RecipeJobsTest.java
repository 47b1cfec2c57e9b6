/*
 * Drives the running MIDlet through Phone's key presses and taps, one test per job, and checks
 * RecipeCanvas's public fields after each step: screenState, menu, list and scroll positions, the
 * favorites and registered. Each test first sets the saved record, through fresh() or saveRecord()
 * then open(), because the record store outlives every restart. Expected indices follow from key
 * counts, so a change to menu order or page size shifts them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

// One test a job, each through the MIDlet Menu as the phone starts it
public class RecipeJobsTest extends Phone {

    /**
     * Category titles in main menu order: row i loads GROUPS[i].
     */
    private static final String[][] GROUPS = {RecipeCanvas.dishesGroupOne, RecipeCanvas.dishesGroupTwo,
        RecipeCanvas.dishesGroupThree, RecipeCanvas.dishesGroupFour, RecipeCanvas.dishesGroupFive};

    /**
     * paid is static and the JVM is shared, so without this reset a paid send would carry into
     * every later test's unlock prompt.
     */
    @After
    public void unpaid() throws Exception {
        setPaid(false);
    }

    /**
     * Undoes the wrapping, so a detail screen can be compared with its whole source text.
     */
    private static String joined(Vector lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i));
        }
        return text.toString();
    }

    // From the main menu: category 1, favorite overlay on the dish shown, then 收藏
    private static void addFavorite(RecipeCanvas c, int dish) throws InterruptedException {
        press(c, OK);
        repeat(c, DOWN, dish);
        // LEFT raises the overlay; on dish 0 it has no 上一个, so one DOWN reaches 收藏.
        press(c, OK, LEFT, DOWN);
        // Other dishes start with 上一个, one step more: dish 3 takes OK, DOWN, DOWN, DOWN, OK, LEFT,
        // DOWN, DOWN, OK.
        if (dish > 0) {
            press(c, DOWN);
        }
        press(c, OK);
    }

    @Test
    public void startShowsSplashForASecondThenMainMenu() throws Exception {
        saveRecord(null, 0);
        long begin = System.currentTimeMillis();
        RecipeCanvas c = start();
        assertEquals(1, c.screenState);
        press(c, DOWN);
        assertEquals(0, c.menuIndex);
        c.mainThread.join();
        // Timed from before the MIDlet started, so the splash holds at least a second before
        // screen 2, the main menu.
        assertTrue(System.currentTimeMillis() - begin >= 1000);
        assertEquals(2, c.screenState);
    }

    @Test
    public void mainMenuWrapsAndOpensEachScreen() throws Exception {
        RecipeCanvas c = fresh();
        // Rows 0 to 7 wrap both ways.
        press(c, UP);
        assertEquals(7, c.menuIndex);
        press(c, DOWN);
        assertEquals(0, c.menuIndex);
        // A tap selects and opens in one go: y 50 is row 0, y 200 row 5.
        tap(c, 120, 50);
        assertEquals(3, c.screenState);
        press(c, RIGHT);
        tap(c, 120, 200);
        assertEquals(5, c.menuIndex);
        assertEquals(5, c.screenState);
        press(c, RIGHT, DOWN, OK);
        assertEquals(6, c.screenState);
    }

    @Test
    public void categoryListPagesAndLoadsAllFiveFiles() throws Exception {
        RecipeCanvas c = fresh();
        for (int group = 0; group < 5; group++) {
            press(c, OK);
            assertEquals(3, c.screenState);
            assertEquals(Arrays.asList(GROUPS[group]), loaded(c, "menuTitles"));
            assertEquals(40, loaded(c, "menuValues").size());
            press(c, RIGHT, DOWN);
        }
        // The loop leaves the menu on row 5; three DOWNs wrap through 6 and 7 to row 0, category
        // 1.
        press(c, DOWN, DOWN, DOWN, OK);
        // Pages hold eight dishes: the eighth DOWN crosses from page 0 row 7 to page 1 row 0, dish
        // 8.
        repeat(c, DOWN, 8);
        assertEquals(1, c.submenuIndex);
        assertEquals(0, c.submenuBarIndex);
        assertEquals(8, c.submenuActualIndex);
        press(c, UP);
        assertEquals(0, c.submenuIndex);
        assertEquals(7, c.submenuBarIndex);
        // # goes to the first dish of the next page (7, 8, 16) and * to the previous page's first
        // (16 to 8).
        press(c, POUND, POUND);
        assertEquals(16, c.submenuActualIndex);
        press(c, STAR);
        assertEquals(8, c.submenuActualIndex);
        // Page buttons: on a middle page focus 1 is 下一页
        press(c, LEFT, DOWN, OK);
        assertEquals(2, c.submenuIndex);
        assertEquals(16, c.submenuActualIndex);
        // The first RIGHT only closes the page buttons; the second leaves the list and resets the
        // dish to 0.
        press(c, RIGHT);
        assertFalse(c.pageButtonsShown);
        assertEquals(3, c.screenState);
        press(c, RIGHT);
        assertEquals(2, c.screenState);
        assertEquals(0, c.submenuActualIndex);
    }

    @Test
    public void dishDetailShowsTheFileAndScrolls() throws Exception {
        RecipeCanvas c = fresh();
        press(c, OK, OK);
        assertEquals(4, c.screenState);
        assertEquals(RecipeCanvas.dishesGroupOne[0], loaded(c, "menuTitles").elementAt(0));
        // The joined lines equal the loaded text, and more than nine of them make the screen
        // scroll.
        assertEquals(loaded(c, "menuValues").elementAt(0), joined(c.detailLines));
        assertTrue(c.detailLines.size() > 9);
        // Nine lines show at once: forty DOWNs stop at size minus 9, forty UPs at 0.
        repeat(c, DOWN, 40);
        assertEquals(c.detailLines.size() - 9, c.detailScrollOffset);
        repeat(c, UP, 40);
        assertEquals(0, c.detailScrollOffset);
        // Overlay: at dish 0 focus 0 is 下一个; in the middle 0 is 上一个 and 1 下一个
        press(c, DOWN, LEFT, OK);
        assertEquals(1, c.submenuActualIndex);
        assertEquals(0, c.detailScrollOffset);
        // No LEFT between steps: the expected indices show DOWN and UP moving the overlay focus,
        // so at dish 1 focus 1 is 下一个 (to 2) and at dish 2 focus 0 is 上一个 (back to 1).
        press(c, DOWN, OK);
        assertEquals(2, c.submenuActualIndex);
        press(c, UP, OK);
        assertEquals(1, c.submenuActualIndex);
        // The list returns with its row on dish 1, the dish last shown, not dish 0.
        press(c, RIGHT, RIGHT);
        assertEquals(3, c.screenState);
        assertEquals(1, c.submenuBarIndex);
    }

    @Test
    public void addingAFavoriteTwiceShowsTheDuplicateScreen() throws Exception {
        RecipeCanvas c = fresh();
        addFavorite(c, 3);
        assertEquals(7, c.screenState);
        assertEquals(Arrays.asList("三色蛋"), c.favoriteTitles);
        assertEquals(loaded(c, "menuValues").elementAt(3), c.favoriteValues.elementAt(0));
        // The same overlay steps reach 收藏 again: screen 9, nothing added.
        press(c, RIGHT, LEFT, DOWN, DOWN, OK);
        assertEquals(9, c.screenState);
        assertEquals(1, c.favoriteTitles.size());
        press(c, RIGHT);
        assertEquals(4, c.screenState);
    }

    @Test
    public void favoritesListPagesByEight() throws Exception {
        // Ten title#text entries joined by \r, the flag part last and not "ok".
        saveRecord("菜0#甲\r菜1#乙\r菜2#丙\r菜3#丁\r菜4#戊\r菜5#己\r菜6#庚\r菜7#辛\r菜8#壬\r菜9#癸\rno", 0);
        RecipeCanvas c = open();
        press(c, UP, UP, UP, OK);
        assertEquals(5, c.screenState);
        repeat(c, DOWN, 8);
        assertEquals(1, c.listPage);
        assertEquals(0, c.listRow);
        assertEquals(8, c.selectedIndex);
        // The second DOWN stays on 9, the last favorite: the list stops instead of wrapping.
        press(c, DOWN, DOWN);
        assertEquals(9, c.selectedIndex);
        assertEquals(1, c.listRow);
        press(c, STAR);
        assertEquals(0, c.selectedIndex);
        press(c, POUND);
        assertEquals(8, c.selectedIndex);
        // Page select on the last page has one button, 上一页
        press(c, LEFT, OK);
        assertEquals(0, c.listPage);
        assertEquals(0, c.selectedIndex);
        press(c, RIGHT);
        assertFalse(c.pageSelectMode);
        press(c, DOWN, OK);
        assertEquals(8, c.screenState);
        assertEquals(1, c.selectedIndex);
    }

    @Test
    public void favoriteDetailScrollsStepsAndDeletes() throws Exception {
        StringBuffer longText = new StringBuffer();
        for (int i = 0; i < 30; i++) {
            longText.append("先洗净切块再下锅翻炒");
        }
        saveRecord("甲#" + longText + "\r乙#短\r丙#短\rno", 0);
        RecipeCanvas c = open();
        press(c, UP, UP, UP, OK, OK);
        assertEquals(8, c.screenState);
        assertTrue(c.favoriteDetailLines.size() > 9);
        repeat(c, DOWN, 40);
        assertEquals(c.favoriteDetailLines.size() - 9, c.favoriteScrollOffset);
        repeat(c, UP, 40);
        assertEquals(0, c.favoriteScrollOffset);
        // Here # and * step one favorite, not a page.
        press(c, POUND);
        assertEquals(1, c.selectedIndex);
        press(c, STAR);
        assertEquals(0, c.selectedIndex);
        // Overlay at the first: 下一个, 删除; in the middle: 上一个, 下一个, 删除
        press(c, LEFT, OK);
        assertEquals(1, c.selectedIndex);
        press(c, DOWN, DOWN, OK);
        assertEquals(11, c.screenState);
        assertEquals(Arrays.asList("甲", "丙"), c.favoriteTitles);
        press(c, RIGHT, POUND, LEFT, OK);
        assertEquals(0, c.selectedIndex);
        // Index 0 above means the overlay at 丙, now last, began with 上一个; at the first, focus 1 is
        // 删除 and removes 甲.
        press(c, DOWN, OK);
        assertEquals(Arrays.asList("丙"), c.favoriteTitles);
        // With one left, the left soft key deletes it directly
        press(c, RIGHT, LEFT);
        assertEquals(11, c.screenState);
        assertTrue(c.favoriteTitles.isEmpty());
        press(c, RIGHT);
        assertEquals(12, c.screenState);
        press(c, RIGHT);
        assertEquals(2, c.screenState);
    }

    @Test
    public void favoritesAreKeptAfterQuit() throws Exception {
        RecipeCanvas c = fresh();
        addFavorite(c, 2);
        press(c, RIGHT, RIGHT, RIGHT);
        addFavorite(c, 0);
        // UP from row 0 is row 7, which saves and ends the MIDlet.
        press(c, RIGHT, RIGHT, RIGHT, UP, OK);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Menu);
        RecipeCanvas again = open();
        assertEquals(Arrays.asList("蒜蓉茄子", "梅子蒸排骨"), again.favoriteTitles);
        assertEquals(c.favoriteValues, again.favoriteValues);
        // A save past the record's 65535 bytes keeps what was saved before
        StringBuffer full = new StringBuffer();
        // writeUTF holds at most 65535 bytes and each 菜 takes 3: 21600 × 3 + 4 for 甲# + 3 for \rno
        // is 64807, leaving 728 bytes of room.
        for (int i = 0; i < 21600; i++) {
            full.append('菜');
        }
        saveRecord("甲#" + full + "\rno", 0);
        c = open();
        addFavorite(c, 0);
        // Adding dish 0 must outgrow that room; the failed save leaves the old record, so only 甲
        // returns.
        press(c, RIGHT, RIGHT, RIGHT, UP, OK);
        assertEquals(Arrays.asList("甲"), open().favoriteTitles);
    }

    @Test
    public void helpScrollsThroughItsLines() throws Exception {
        RecipeCanvas c = fresh();
        press(c, UP, UP, OK);
        assertEquals(6, c.screenState);
        // Help pages run 0 to 7 and extra presses stop at either end.
        repeat(c, DOWN, 10);
        assertEquals(7, c.helpPage);
        repeat(c, UP, 10);
        assertEquals(0, c.helpPage);
        tap(c, 165, 300);
        assertEquals(1, c.helpPage);
        press(c, RIGHT);
        assertEquals(2, c.screenState);
        assertEquals(0, c.helpPage);
    }

    @Test
    public void lockedDishesOpenOnlyAfterAPaidUnlock() throws Exception {
        RecipeCanvas c = fresh();
        press(c, OK, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, OK);
        assertEquals(13, c.screenState);
        // From free dish 5, # shows the prompt but leaves the position on dish 5.
        press(c, RIGHT, UP, OK, POUND);
        assertEquals(13, c.screenState);
        assertEquals(5, c.submenuActualIndex);
        press(c, RIGHT, OK, LEFT, DOWN, OK);
        assertEquals(13, c.screenState);
        // Two RIGHTs reach the main menu; in category 2 even the first dish shows the prompt.
        press(c, RIGHT, RIGHT, DOWN, OK, OK);
        assertEquals(13, c.screenState);
        // LEFT sends on actionThread; unpaid, the send fails and the prompt stays.
        press(c, LEFT);
        c.actionThread.join();
        assertEquals(13, c.screenState);
        assertFalse(c.registered);

        setPaid(true);
        press(c, LEFT);
        c.actionThread.join();
        assertTrue(c.registered);
        assertEquals(3, c.screenState);
        press(c, OK);
        assertEquals(4, c.screenState);
        assertTrue(open().registered);

        // 16 days is 1,382,400,000 ms before now, past the flag's 15 days, so the restart is
        // locked again.
        saveRecord("ok", System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000);
        assertFalse(open().registered);
    }
}
