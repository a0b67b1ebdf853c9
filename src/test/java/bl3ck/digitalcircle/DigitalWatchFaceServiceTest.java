package bl3ck.digitalcircle;

import android.graphics.Canvas;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import static bl3ck.digitalcircle.WearHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DigitalWatchFaceServiceTest {

    private static String format(String pattern, String zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(ShadowSystem.currentTimeMillis()));
    }

    @Test
    public void startsAndDrawsAFrame() {
        WearHost host = new WearHost(new Bundle());
        Canvas frame = host.draw();
        String zone = TimeZone.getDefault().getID();
        Date now = new Date();
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy").format(now),
                        new SimpleDateFormat("EEE dd MMM").format(now), format("hh:mm", zone),
                        format("a", zone), "--"),
                texts(frame));
        String drawn = shadowOf(frame).getDescription();
        for (String drawable : new String[] {"background", "handseconds", "handminute", "handhour"}) {
            assertTrue(drawable, drawn.contains("drawable/" + drawable + " scaled to 320 x 320"));
        }
    }
}
