package bl3ck.digitalcircle.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration sent by the phone as a JSON object, for example
 * {"text":"Hi","textColor":"-16711936","image":"background","is24HourFormat":true}.
 * An absent key gives "" (or false); a message that is not JSON throws.
 */
public class Configuration {
    private final String text;
    private final String textColor;
    private final String image;
    private final boolean is24HourFormat;

    public Configuration(String message) throws JSONException {
        JSONObject json = new JSONObject(message);
        text = json.optString("text");
        textColor = json.optString("textColor");
        image = json.optString("image");
        is24HourFormat = json.optBoolean("is24HourFormat");
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getImage() {
        return image;
    }

    public boolean is24HourFormat() {
        return is24HourFormat;
    }
}
