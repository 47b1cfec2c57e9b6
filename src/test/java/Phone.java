import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// The phone for the tests: MicroEmulator, headless in this JVM, running the MIDlet Menu.
// Its memory record store lives as long as the emulator, so a restarted MIDlet finds what the
// last one saved.
public class Phone {

    static final int UP = -1, DOWN = -2, OK = -5, LEFT = -6, RIGHT = -7, POUND = Canvas.KEY_POUND,
            STAR = Canvas.KEY_STAR;

    private static boolean running = false;
    private static Image screen;

    // Starts the MIDlet (again) and returns its canvas while the splash is up
    static RecipeCanvas start() throws Exception {
        if (!running) {
            Headless.main(new String[] {"--usesystemclassloader", "Menu"});
            running = true;
            screen = Image.createImage(240, 320);
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Displayable shown = null;
        for (int i = 0; i < 500 && !(shown instanceof RecipeCanvas); i++) {
            Thread.sleep(10);
            shown = Display.getDisplay(midlet).getCurrent();
        }
        return (RecipeCanvas) shown;
    }

    // Starts the MIDlet and waits past the splash and the trial check
    static RecipeCanvas open() throws Exception {
        RecipeCanvas canvas = start();
        canvas.mainThread.join();
        return canvas;
    }

    // A phone with nothing saved
    static RecipeCanvas fresh() throws Exception {
        saveRecord(null, 0);
        return open();
    }

    // Replaces the saved favorites record with text and time in the program's layout (null: none)
    static void saveRecord(String text, long time) throws Exception {
        if (!running) {
            open();
        }
        // A running MIDlet saves when it ends, so it ends before the record is written.
        if (MIDletBridge.getCurrentMIDlet() instanceof Menu) {
            Menu.quit();
        }
        try {
            RecordStore.deleteRecordStore("collection");
        } catch (Exception e) {
            // nothing saved yet
        }
        if (text != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(text);
            out.writeLong(time);
            RecordStore store = RecordStore.openRecordStore("collection", true);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
        }
    }

    // Each key as the phone gives it
    static void press(final RecipeCanvas canvas, int... keys) throws InterruptedException {
        for (final int key : keys) {
            onEventThread(canvas, () -> canvas.keyPressed(key));
        }
    }

    static void repeat(RecipeCanvas canvas, int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(canvas, key);
        }
    }

    static void tap(final RecipeCanvas canvas, final int x, final int y) throws InterruptedException {
        onEventThread(canvas, () -> canvas.pointerPressed(x, y));
    }

    // Runs the event on the emulator's event thread, where its own events and paints run, paints
    // as the repaint it asks for would, and waits for both. The detail screens take their scroll
    // limits from that paint.
    private static void onEventThread(final RecipeCanvas canvas, final Runnable event) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                event.run();
                canvas.paint(screen.getGraphics());
            } catch (Throwable e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        done.await();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    // The loaded category's titles or details (menuTitles, menuValues)
    static Vector loaded(RecipeCanvas canvas, String field) throws Exception {
        Field vector = RecipeCanvas.class.getDeclaredField(field);
        vector.setAccessible(true);
        return (Vector) vector.get(canvas);
    }

    // Switches the SMS billing stand-in between paid and unpaid
    static void setPaid(boolean paid) throws Exception {
        Field field = org.microemu.cldc.sms.Connection.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }
}
