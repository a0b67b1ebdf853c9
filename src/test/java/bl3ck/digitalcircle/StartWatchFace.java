package bl3ck.digitalcircle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * The start example, not a test: Robolectric stands in for the Wear system, which binds the watch
 * face and drives its engine; one 320 x 320 frame is drawn and written to target/watch-face.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWatchFace {

    @Test
    public void start() throws Exception {
        // Robolectric's clock starts in 1970: set it to the real time first.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        WearHost host = new WearHost(new Bundle());
        Bitmap frame = WearHost.newSurface();
        host.engine.onDraw(new Canvas(frame), WearHost.BOUNDS);
        String path = "target/watch-face.png";
        try (OutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Watch face drawn to " + path);
    }
}
