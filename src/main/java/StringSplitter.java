import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

// Text helpers for the recipe files and the saved favorites (CLDC has no String.split)
public class StringSplitter {

    // Decodes UTF-8 bytes. A byte-order mark stays as the first character.
    public static String bytesToString(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new String(data);
        }
    }

    // The parts between separators, in order, empty parts kept. "" gives one empty part.
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // Cuts the text into lines no wider than width in font, breaking between any two characters.
    // A single character wider than width gets a line of its own.
    public static Vector wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int end = start + 1; end <= text.length(); end++) {
            if (end - start > 1 && font.substringWidth(text, start, end - start) > width) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        return lines;
    }
}
