/*
 * Checks the rules the job tests build on: StringSplitter's splitting and wrapping called
 * directly, then the saved record's layout, list and page positions and tap handling through the
 * running MIDlet. phoneOn calls fresh() once before any test, so the emulator that Font and
 * RecordStore calls go through is up. Tests needing saved state write it with saveRecord before
 * open().
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jobs rest on, and one regression test per group of mended slips
public class RecipeRulesTest extends Phone {

    @BeforeClass
    public static void phoneOn() throws Exception {
        fresh();
    }

    @Test
    public void splitKeepsEveryPartInOrder() {
        // Empty input gives one empty part; doubled or trailing separators keep their empty parts.
        assertArrayEquals(new String[] {""}, StringSplitter.split("", "&"));
        assertArrayEquals(new String[] {"A#x", "B#y", "ok"}, StringSplitter.split("A#x\rB#y\rok", "\r"));
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringSplitter.split("a&&b&", "&"));
    }

    @Test
    public void wrapTextFillsEachLineToTheWidthAndLosesNothing() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        String text = "主料：猪小排500g、酸梅6颗。做法：1.排骨斩成小段，用清水浸泡半小时去掉血水；2.酸梅去核压成梅酱，蒸25分钟即可。";
        Vector lines = StringSplitter.wrapText(text, font, 215);
        assertTrue(lines.size() > 1);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(font.stringWidth(line) <= 215);
            all.append(line);
            if (i < lines.size() - 1) {
                // One more character would not have fitted
                assertTrue(font.stringWidth(line + ((String) lines.elementAt(i + 1)).charAt(0)) > 215);
            }
        }
        // The lines rebuild the input exactly, and empty text gives no lines at all.
        assertEquals(text, all.toString());
        assertTrue(StringSplitter.wrapText("", font, 215).isEmpty());
    }

    @Test
    public void savedRecordIsReadAndWrittenInOneLayout() throws Exception {
        long time = System.currentTimeMillis() - 1000;
        // A time one second back tells the stored value apart from the current time.
        saveRecord("A#x\rB#y\rok", time);
        RecipeCanvas c = open();
        assertEquals(Arrays.asList("A", "B"), c.favoriteTitles);
        assertEquals(Arrays.asList("x", "y"), c.favoriteValues);
        assertTrue(c.registered);
        assertEquals(time, c.trialStart);
        // UP, OK picks row 7, whose save must write record 1 in the same layout: writeUTF text,
        // then writeLong time.
        press(c, UP, OK);
        RecordStore store = RecordStore.openRecordStore("collection", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals("A#x\rB#y\rok", record.readUTF());
        assertEquals(time, record.readLong());
    }

    @Test
    public void categoryPositionStaysInStepWithTheDish() throws Exception {
        // The "ok" flag with the current time registers, so no dish is locked.
        saveRecord("ok", System.currentTimeMillis());
        RecipeCanvas c = open();
        // Previous on page 0 steps the row back with the dish
        press(c, OK, DOWN, DOWN, DOWN, DOWN, DOWN, OK, STAR);
        assertEquals(4, c.submenuActualIndex);
        assertEquals(4, c.submenuBarIndex);
        press(c, LEFT, OK, RIGHT, RIGHT);
        assertEquals(3, c.submenuActualIndex);
        assertEquals(3, c.submenuBarIndex);
        // # on the last dish keeps the last page
        press(c, POUND, POUND, POUND, POUND);
        repeat(c, DOWN, 7);
        press(c, OK, POUND);
        assertEquals(39, c.submenuActualIndex);
        assertEquals(4, c.submenuIndex);
        // 查看我的收藏 resets the row with the page and dish
        press(c, LEFT, DOWN, OK, LEFT, RIGHT, OK);
        assertEquals(0, c.submenuBarIndex);
        // Five DOWNs land on page 0 row 5, so the page went back to 0 as well.
        press(c, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(0, c.submenuIndex);
        assertEquals(5, c.submenuBarIndex);
    }

    @Test
    public void favoritePreviousOnTheFirstPageStepsTheRow() throws Exception {
        saveRecord("A#a\rB#b\rC#c\rno", 0);
        RecipeCanvas c = open();
        // * from favorite 2 to 1 moves the row too, and 上一个 then takes both to 0.
        press(c, UP, UP, UP, OK, DOWN, DOWN, OK, STAR);
        assertEquals(1, c.selectedIndex);
        assertEquals(1, c.listRow);
        press(c, LEFT, OK);
        assertEquals(0, c.selectedIndex);
        assertEquals(0, c.listRow);
    }

    @Test
    public void tapsOnOverlayButtonsAndRowsActOnce() throws Exception {
        saveRecord("A#a\rB#b\rno", 0);
        RecipeCanvas c = open();
        // 删除 lies over the left soft key box
        press(c, UP, UP, UP, OK, OK, LEFT);
        // The tap must act once: A goes, B stays, screen 11.
        tap(c, 20, 295);
        assertEquals(11, c.screenState);
        assertEquals(Arrays.asList("B"), c.favoriteTitles);
        // So does 收藏 on dish 0
        press(c, RIGHT, RIGHT, RIGHT, UP, UP, UP, UP, UP, OK, OK, LEFT);
        // The tap adds the dish and closes the overlay, so favoriteMode is false.
        tap(c, 20, 295);
        assertEquals(7, c.screenState);
        assertFalse(c.favoriteMode);
        // The eighth row opens with the first favorite selected
        saveRecord("A#a\rB#b\rC#c\rD#d\rE#e\rF#f\rG#g\rH#h\rno", 0);
        c = open();
        press(c, UP, UP, UP, OK);
        // y 235 falls on the eighth row of page 0, index 7.
        tap(c, 120, 235);
        assertEquals(8, c.screenState);
        assertEquals(7, c.selectedIndex);
    }
}
