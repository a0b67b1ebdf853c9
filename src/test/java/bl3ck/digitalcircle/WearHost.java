package bl3ck.digitalcircle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Wear system's part for the tests and the start example: builds the watch face service,
 * creates its engine and drives it on a 320 x 320 surface.
 */
class WearHost {
    static final Rect BOUNDS = new Rect(0, 0, 320, 320);

    final DigitalWatchFaceService service = Robolectric.setupService(DigitalWatchFaceService.class);
    final CanvasWatchFaceService.Engine engine =
            (CanvasWatchFaceService.Engine) ((WallpaperService) service).onCreateEngine();
    /** Frames drawn through the surface holder, and the canvas of the last one. */
    int frames;
    Canvas lastFrame;

    WearHost(Bundle properties) {
        engine.onCreate((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "lockCanvas":
                            frames++;
                            return lastFrame = new Canvas(newSurface());
                        case "getSurfaceFrame":
                            return BOUNDS;
                        default:
                            return null;
                    }
                }));
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onPropertiesChanged(properties);
        engine.onVisibilityChanged(true);
    }

    static Bitmap newSurface() {
        return Bitmap.createBitmap(BOUNDS.width(), BOUNDS.height(), Bitmap.Config.ARGB_8888);
    }

    /** Draws a frame as the host does. */
    Canvas draw() {
        Canvas canvas = new Canvas(newSurface());
        engine.onDraw(canvas, BOUNDS);
        return canvas;
    }

    /** The texts drawn on a canvas, in order. */
    static List<String> texts(Canvas canvas) {
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The paint of the first drawing of a text on a canvas. */
    static Paint paintOf(Canvas canvas, String text) {
        return shadowOf(canvas).getDrawnTextEvent(texts(canvas).indexOf(text)).paint;
    }
}
