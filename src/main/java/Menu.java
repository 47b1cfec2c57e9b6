import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet that starts the recipe app and saves the favorites when it ends
public class Menu extends MIDlet {

    // The running MIDlet, for the static quit called from the main menu
    private static Menu instance;
    private RecipeCanvas canvas;

    protected void startApp() {
        instance = this;
        // Created once. A resumed MIDlet keeps its canvas and its state.
        if (canvas == null) {
            canvas = new RecipeCanvas();
            canvas.loadFavorites();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.saveFavorites();
        }
    }

    // Main menu row 7: writes the favorites out and ends the MIDlet
    public static void quit() {
        instance.canvas.saveFavorites();
        instance.notifyDestroyed();
    }
}
