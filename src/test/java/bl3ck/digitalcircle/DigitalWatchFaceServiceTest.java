/*
 * Drives the watch face service through WearHost under Robolectric and checks what each frame
 * draws: year, date, time, AM/PM marker, the two battery slots, the custom text and the scaled
 * bitmaps. Messages reach the face as local ACTION_SEND broadcasts with the extra "message",
 * either sent directly or through ListenerService. After every broadcast the main looper is idled
 * so the receivers have run before the next draw. Frames are read back from Robolectric's canvas
 * shadow with WearHost.texts and paintOf.
 */
package bl3ck.digitalcircle;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.WatchFaceStyle;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static bl3ck.digitalcircle.WearHost.paintOf;
import static bl3ck.digitalcircle.WearHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DigitalWatchFaceServiceTest {

    /**
     * Formats Robolectric's current time in the given zone, so the expected strings follow the
     * simulated clock; "hh:mm" in "Asia/Tokyo" gives the 12-hour Tokyo time with two-digit fields.
     */
    private static String format(String pattern, String zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(ShadowSystem.currentTimeMillis()));
    }

    /**
     * LocalBroadcastManager delivers through the main looper's handler, so the receiver runs only
     * when the looper is idled; without that step the next draw would still see the old state.
     */
    private void sendMessage(WearHost host, String message) {
        LocalBroadcastManager.getInstance(host.service)
                .sendBroadcast(new Intent(Intent.ACTION_SEND).putExtra("message", message));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startsAndDrawsAFrame() {
        WearHost host = new WearHost(new Bundle());
        Canvas frame = host.draw();
        String zone = TimeZone.getDefault().getID();
        Date now = new Date();
        // Expected order: year, weekday-day-month, time, AM/PM, the two battery placeholders "--"
        // while no level is known, and the default text "Digital Circle".
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy").format(now),
                        new SimpleDateFormat("EEE dd MMM").format(now), format("hh:mm", zone),
                        format("a", zone), "--", "--", "Digital Circle"),
                texts(frame));
        String drawn = shadowOf(frame).getDescription();
        // Each of the four drawables must be drawn scaled to the full 320 x 320 bounds.
        for (String drawable : new String[] {"background", "handseconds", "handminute", "handhour"}) {
            assertTrue(drawable, drawn.contains("drawable/" + drawable + " scaled to 320 x 320"));
        }
    }

    @Test
    public void showsTheWatchBatteryLevel() {
        WearHost host = new WearHost(new Bundle());
        // Both battery slots start as "--"; after the sticky ACTION_BATTERY_CHANGED with level 85
        // the watch slot shows "85%" and only the phone slot stays "--".
        assertEquals(2, Collections.frequency(texts(host.draw()), "--"));
        host.service.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 85));
        shadowOf(getMainLooper()).idle();
        List<String> texts = texts(host.draw());
        assertTrue(texts.contains("85%"));
        assertEquals(1, Collections.frequency(texts, "--"));

        // A second engine takes the receivers over; once the service is destroyed none is left.
        host.service.onCreateEngine();
        // Exactly one battery receiver may remain registered after the second engine is created.
        assertEquals(1, batteryReceivers(host));
        host.service.onDestroy();
        assertEquals(0, batteryReceivers(host));
        // After onDestroy the message receiver must be gone too: a phone level of 40 sent now must
        // not reach the next frame.
        sendMessage(host, "battery=40%");
        assertFalse(texts(host.draw()).contains("40"));
    }

    /**
     * Counts the receivers on the application whose intent filter includes ACTION_BATTERY_CHANGED.
     */
    private static long batteryReceivers(WearHost host) {
        return shadowOf(host.service.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)).count();
    }

    @Test
    public void showsThePhoneBatteryLevelAndKeepsItWhenTheValueIsMissing() {
        WearHost host = new WearHost(new Bundle());
        // Phone messages have the form "battery=<level>%"; 85% is drawn as "85" without the sign,
        // and "battery=" with no value must leave 85 in place.
        sendMessage(host, "battery=85%");
        assertTrue(texts(host.draw()).contains("85"));
        sendMessage(host, "battery=");
        assertTrue(texts(host.draw()).contains("85"));
    }

    @Test
    public void appliesAConfigurationAndFallsBackOnBlankValues() {
        WearHost host = new WearHost(new Bundle());
        // textColor is a signed decimal ARGB int: -16711936 is 0xFF00FF00, opaque green, which the
        // assertion on the paint of "--" checks.
        sendMessage(host, "{\"text\":\"Hi\",\"textColor\":\"-16711936\",\"image\":\"handhour\",\"is24HourFormat\":true}");
        Canvas frame = host.draw();
        List<String> texts = texts(frame);
        // subList(2, ...) skips year and date; with is24HourFormat true the time uses "HH:mm" and
        // no AM/PM text is drawn, leaving four entries.
        assertEquals(Arrays.asList(format("HH:mm", TimeZone.getDefault().getID()), "--", "--", "Hi"),
                texts.subList(2, texts.size()));
        assertEquals(0xFF00FF00, paintOf(frame, "--").getColor());
        assertTrue(shadowOf(frame).getDescription().contains("drawable/handhour scaled to 320 x 320"));

        // Blank text and an empty textColor must fall back to "Digital Circle" and the
        // digital_am_pm colour, while the image switches back to "background".
        sendMessage(host, "{\"text\":\" \",\"textColor\":\"\",\"image\":\"background\"}");
        frame = host.draw();
        assertTrue(texts(frame).contains("Digital Circle"));
        assertEquals(host.service.getResources().getColor(R.color.digital_am_pm), paintOf(frame, "--").getColor());
    }

    @Test
    public void ignoresBlankAndMalformedMessages() {
        WearHost host = new WearHost(new Bundle());
        sendMessage(host, "{\"text\":\"Hi\",\"textColor\":\"-16711936\",\"image\":\"background\"}");
        // Neither a blank message nor text that is not JSON may replace the configuration sent
        // before, and the latest wake lock must have been released.
        sendMessage(host, " ");
        sendMessage(host, "not a configuration");
        assertTrue(texts(host.draw()).contains("Hi"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void forwardsThePhonesMessagesToTheFace() {
        WearHost host = new WearHost(new Bundle());
        // Feeds ListenerService directly: only the "/message_path" message may reach the face, so
        // 42 is drawn and the 40 sent on "/other_path" is not.
        ListenerService listener = Robolectric.setupService(ListenerService.class);
        listener.onMessageReceived(message("/other_path", "battery=40%"));
        listener.onMessageReceived(message("/message_path", "battery=42%"));
        shadowOf(getMainLooper()).idle();
        List<String> texts = texts(host.draw());
        assertTrue(texts.contains("42"));
        assertFalse(texts.contains("40"));
    }

    /**
     * Minimal MessageEvent with fixed request id and source node; getData returns the string's
     * bytes in the default charset, which ListenerService turns back into a String.
     */
    private static MessageEvent message(String path, String data) {
        return new MessageEvent() {
            public int getRequestId() {
                return 1;
            }

            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return data.getBytes();
            }

            public String getSourceNodeId() {
                return "phone";
            }
        };
    }

    @Test
    public void drawsTheTimeInTheZoneThatArrivesWhileVisible() {
        WearHost host = new WearHost(new Bundle());
        // The "time-zone" extra carries the new zone ID; while visible the face must draw Tokyo
        // time.
        host.service.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        shadowOf(getMainLooper()).idle();
        assertTrue(texts(host.draw()).contains(format("hh:mm", "Asia/Tokyo")));

        // Once invisible, a zone change must not be picked up, so the frame still shows Tokyo
        // time.
        host.engine.onVisibilityChanged(false);
        host.service.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "America/New_York"));
        shadowOf(getMainLooper()).idle();
        assertTrue(texts(host.draw()).contains(format("hh:mm", "Asia/Tokyo")));
    }

    @Test
    public void drawsEvery60MsWhileInteractiveAndOnTimeTicksInAmbient() {
        Bundle properties = new Bundle();
        // Low-bit ambient is set so ambient frames can be checked for antialiasing being switched
        // off.
        properties.putBoolean(WatchFaceStyle.PROPERTY_LOW_BIT_AMBIENT, true);
        WearHost host = new WearHost(properties);
        shadowOf(getMainLooper()).idle();
        // The counter is reset after the first idle so only the 600 ms window below is counted.
        host.frames = 0;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // 600 ms at one frame every 60 ms gives 10 frames while interactive.
        assertEquals(10, host.frames);
        String time = format("hh:mm", TimeZone.getDefault().getID());
        assertTrue(paintOf(host.lastFrame, time).isAntiAlias());

        host.frames = 0;
        // In ambient the periodic redraw stops: only the frame drawn on the mode change is counted
        // in 600 ms, without the seconds hand and without antialiasing.
        host.engine.onAmbientModeChanged(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, host.frames);
        assertFalse(paintOf(host.lastFrame, time).isAntiAlias());
        assertFalse(shadowOf(host.lastFrame).getDescription().contains("handseconds"));
        // onTimeTick draws one frame at once, making the count 2.
        host.engine.onTimeTick();
        assertEquals(2, host.frames);

        host.engine.onAmbientModeChanged(false);
        assertTrue(paintOf(host.lastFrame, time).isAntiAlias());
    }
}
