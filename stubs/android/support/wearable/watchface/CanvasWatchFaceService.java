// Stand-in for the Wear support library's CanvasWatchFaceService (com.google.android.support:wearable
// is not served by any registry here): the members that DigitalCircle calls. The Wear system is the
// host that calls them (here Robolectric and a test); it is not rebuilt.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public class Engine extends WallpaperService.Engine {
        private SurfaceHolder holder;
        private boolean ambient;
        private boolean visible;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        /** Draws one frame at once on the holder's canvas; a holder that gives none draws nothing. */
        public void invalidate() {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        public void onTimeTick() {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
