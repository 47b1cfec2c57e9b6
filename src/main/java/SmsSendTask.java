import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Buys the unlock of every dish with one premium SMS (JSR 120), sent from the unlock prompt
public class SmsSendTask implements Runnable {

    // The operator's service number and the text it answers to. The first commit does not hold
    // the real ones: set both before a release.
    private static final String SERVICE_NUMBER = "10660000";
    private static final String MESSAGE_TEXT = "CAIPU";

    private RecipeCanvas canvas;

    public SmsSendTask(RecipeCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + SERVICE_NUMBER);
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(MESSAGE_TEXT);
                connection.send(message);
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            // Not sent or not paid: the prompt stays and nothing changes.
            e.printStackTrace();
            return;
        }
        // Paid: registered from now, kept by the saved "ok" flag for 15 days from this time.
        canvas.registered = true;
        canvas.trialStart = System.currentTimeMillis();
        canvas.saveFavorites();
        // Back to the category list, as the prompt's right soft key does.
        canvas.screenState = 0x03;
        canvas.repaint();
    }
}
