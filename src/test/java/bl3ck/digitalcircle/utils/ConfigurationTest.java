/*
 * Checks Configuration's JSON parsing and StringUtils.isNotBlank, which together decide how absent
 * keys, non-JSON text and white-space-only values come out.
 */
package bl3ck.digitalcircle.utils;

import org.json.JSONException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfigurationTest {

    @Test
    public void absentKeysGiveBlankValues() throws JSONException {
        // Only "text" is given; the absent keys must come back as "" and false.
        Configuration configuration = new Configuration("{\"text\":\"Hi\"}");
        assertEquals("Hi", configuration.getText());
        assertEquals("", configuration.getTextColor());
        assertEquals("", configuration.getImage());
        assertFalse(configuration.is24HourFormat());
    }

    @Test(expected = JSONException.class)
    public void aMessageThatIsNotJsonThrows() throws JSONException {
        // "battery" is not a JSON object, so the constructor throws JSONException.
        new Configuration("battery");
    }

    @Test
    public void onlyWhiteSpaceIsBlank() {
        assertFalse(StringUtils.isNotBlank(null));
        // Tab and newline count as white space, since trim removes them along with spaces.
        assertFalse(StringUtils.isNotBlank(" \t\n"));
        assertTrue(StringUtils.isNotBlank(" a "));
    }
}
