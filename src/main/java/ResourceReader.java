import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads whole resources from the MIDlet's class path
public class ResourceReader {

    // Returns every byte of the resource, for example "/1" for the first category
    public byte[] readResource(String name) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = getClass().getResourceAsStream(name);
        try {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }
}
