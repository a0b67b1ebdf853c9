/*
 * Runs an Android Wear canvas watch face that paints a scaled background image, the date, digital
 * hours and minutes, bitmap hands rotated about the centre, the watch and phone battery levels and
 * a line of text. The service holds state it shares with its engine: the display text, text
 * colour, background image name and 24-hour flag. These start from resources in Engine.onCreate
 * and are replaced when a configuration string arrives through the local broadcast
 * MessageReceiver. The watch battery level comes from a system battery broadcast, and the phone
 * level comes from a "battery=" message. When watch face properties change, the engine asks
 * connected nodes for a configuration by sending "sendConfig" through the Wearable message API on
 * a background thread, and redraws are driven by a 60 ms handler loop while visible and
 * interactive and by time ticks otherwise.
 */
package bl3ck.digitalcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.widget.ImageView;

import bl3ck.digitalcircle.utils.Configuration;
import bl3ck.digitalcircle.utils.StringUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Date;
import java.util.TimeZone;

/**
 * Watch face with seconds, mixing analog hands and digital time.
 */
public class DigitalWatchFaceService
        extends CanvasWatchFaceService
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "DigitalWatchFaceService";
    /**
     * Frame interval of the interactive redraw loop; at 60 ms the second hand, which also uses
     * milliseconds, advances about 0.36 degrees per frame.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = 60;
    private static final int COLOR_VALUE_DEFAULT_AND_AMBIENT_BACKGROUND = Color.parseColor("black");
    private static final int COLOR_VALUE_DEFAULT_AND_AMBIENT_HOUR_DIGITS = Color.parseColor("white");
    private static final int COLOR_VALUE_DEFAULT_AND_AMBIENT_MINUTE_DIGITS = Color.parseColor("white");
    private static final int COLOR_VALUE_DEFAULT_AND_AMBIENT_SECOND_DIGITS = Color.parseColor("gray");
    private static final Typeface BOLD_TYPEFACE =
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    /**
     * Default typeface given by the one-argument createTextPaint; the engine replaces it with the
     * asset font on most of the text paints it builds.
     */
    private static final Typeface NORMAL_TYPEFACE =
            Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    /**
     * Phone battery text drawn under the watch level; it stays "--" until a "battery=" message
     * arrives, and then holds that value with its last character removed.
     */
    String phoneBatteryLevel = "--";
    /**
     * Watch battery text, rewritten by each battery broadcast as the level followed by a percent
     * sign.
     */
    String wearBatteryLevel = "--";
    /**
     * Text drawn at the bottom of the face; it is set from resources in Engine.onCreate and from
     * each configuration, falling back to the default logo string when the configuration text is
     * blank.
     */
    String text;
    String text1;
    String text2;
    /**
     * Colour kept as the decimal string of an int colour value, so every use goes through
     * Integer.parseInt; a value that does not parse throws there.
     */
    String textColor;
    /**
     * Name of the drawable resource that onDraw looks up by name on every frame to paint the
     * background.
     */
    String imageName;
    /**
     * When false, the time is drawn in 12-hour form with an AM/PM label, and the hour hand uses
     * the 12-hour value.
     */
    boolean is24HourFormat;
    boolean mIsRound;
    /**
     * Scale factor from a 320-pixel-wide design to the real surface width, recomputed in every
     * onDraw; a 400-pixel face gives 1.25, and every offset and text size is multiplied by it.
     */
    float fattMol;
    private Handler mWakeLockHandler;
    /**
     * Created in onCreateEngine with the full wake and wake-up flags; MessageReceiver holds it
     * only while it applies a configuration.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Wearable API client built and connected in onCreateEngine; while it is still null,
     * releaseReceiversAndClient knows nothing has been registered yet.
     */
    GoogleApiClient googleClient;
    private MessageReceiver mMessageReceiver;
    // Receives battery state changes
    private BroadcastReceiver mBatInfoReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state
                    // at once; a missing level extra reads as 0 and shows "0%".
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    wearBatteryLevel = String.valueOf(level) + "%";
                }
            };

    @Override
    public Engine onCreateEngine() {
        // A new engine takes over the receivers and the client instead of adding more of them.
        releaseReceiversAndClient();

        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Receive Configuration.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_SEND);
        // MessageReceiver is registered only with the in-process LocalBroadcastManager for
        // ACTION_SEND intents, so system broadcasts never reach it.
        mMessageReceiver = new MessageReceiver();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is only created here; MessageReceiver acquires it and releases it.
        mWakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "MyWakelockTag");
        mWakeLockHandler = new Handler();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                iFilter);

        // The client connects without blocking; SendToDataLayerThread later waits on calls made
        // through it, which is why that work runs on its own thread.
        googleClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleClient.connect();

        return new Engine();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receivers and disconnects before the service ends, so no receiver
        // outlives it.
        releaseReceiversAndClient();
        super.onDestroy();
    }

    /**
     * Undoes what onCreateEngine registered. The googleClient null check skips the first call,
     * which is made before anything is registered, because unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private void releaseReceiversAndClient() {
        if (googleClient == null) {
            return;
        }
        unregisterReceiver(this.mBatInfoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        googleClient.disconnect();
    }


    /**
     * Connection results are not acted on; the client is only used by SendToDataLayerThread.
     */
    @Override //OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override //ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
    }

    @Override //ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Handles two kinds of "message" extra: "battery=<value>" updates the phone battery text, and
     * any other non-blank string is parsed by Configuration into text, colour, image name and hour
     * format. A blank or missing message changes nothing but is still logged.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            try {
                if (StringUtils.isNotBlank(message)) {
                    if (message.startsWith("battery=")) {
                        String[] battery = message.split("=");
                        // For "battery=85%", the split gives ["battery", "85%"] and the substring
                        // drops the last character, leaving "85"; a blank value shows "-". With
                        // nothing after "=", split returns one element, so the index throws and
                        // the catch logs it.
                        phoneBatteryLevel = StringUtils.isNotBlank(battery[1]) ? battery[1].substring(0, battery[1].length() - 1) : "-";
                    } else {
                        // Wakes and holds the screen on while a new configuration is applied;
                        // acquire is skipped if the lock is already held, and it is released after
                        // the four fields are set, or in the catch below if that fails.
                        if (!mWakeLock.isHeld()) {
                            mWakeLock.acquire();
                        }
                        // If parsing or reading throws, fields already assigned keep their new
                        // values and control goes to the catch.
                        Configuration configuration = new Configuration(message);
                        // Blank text falls back to the default logo string. A blank colour falls
                        // back to the AM/PM colour, written as a decimal int string, which is the
                        // form Integer.parseInt expects in onDraw.
                        text = StringUtils.isNotBlank(configuration.getText()) ? configuration.getText() : getResources().getString(R.string.digital_default_text_logo);
                        textColor = StringUtils.isNotBlank(configuration.getTextColor()) ? configuration.getTextColor() : String.valueOf(context.getResources().getColor(R.color.digital_am_pm));
                        // The image name and hour format are taken as given, with no fallback;
                        // onDraw uses them on the next frame.
                        imageName = configuration.getImage();
                        is24HourFormat = configuration.is24HourFormat();
                        mWakeLock.release();
                    }
                }
                Log.d(TAG,"Configuration received ["+message+"]");
            } catch (Exception ex) {
                // The lock is released only if held, because releasing a lock that is not held
                // throws.
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                Log.e(TAG,"Error getting configuration ["+message+"]: ", ex);
            }
        }
    }

    //Sent Message to Mobile
    class SendToDataLayerThread extends Thread {
        String path;
        String message;

        // Sends a message on the given path to the data layer
        SendToDataLayerThread(String p, String msg) {
            path = p;
            message = msg;
        }

        @Override
        public void run() {
            // Blocks until the node list is ready. Each connected node then gets the message
            // separately, one blocking send at a time.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
            for (Node node : nodes.getNodes()) {
                // The payload is the message's bytes in the platform default charset; success or
                // failure is only logged at verbose level, and nothing is retried.
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleClient, node.getId(), path, message.getBytes()).await();
                if (result.getStatus().isSuccess()) {
                    Log.v(TAG, "Message: {" + message + "} sent to: " + node.getDisplayName());
                } else {
                    // Log an error
                    Log.v(TAG, "Message: {" + message + "} not sent to: " + node.getDisplayName());
                }
            }
        }
    }

    /**
     * Draws the background, date, digital time, rotating hand bitmaps, watch and phone battery
     * levels and the logo text.
     */
    private class Engine extends CanvasWatchFaceService.Engine {

        /**
         * Redraw loop: each MSG_UPDATE_TIME invalidates, then schedules the next message on the
         * next multiple of 60 ms of wall time. For example, when the time modulo 60 is 25, the
         * delay is 35 ms. The loop stops by itself once the face is hidden or ambient, and
         * updateTimer restarts it.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                    - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        static final String COLON_STRING = ":";
        static final int MSG_UPDATE_TIME = 0;
        Paint mHandPaint;
        Paint mWearLevelBatteryPaint;
        Paint mPhoneLevelBatteryPaint;
        Paint mCopyRightPaint;
        Paint mHourPaint;
        Paint mMinutePaint;
        Paint mAmPmPaint;
        Paint mColonPaint;
        Paint mDatePaint;
        Paint mTextPaint;
        float mColonWidth;
        /**
         * Tracks the time zone receiver, so that registering and unregistering each happen at most
         * once per visibility change.
         */
        boolean mRegisteredTimeZoneReceiver = false;
        boolean mShouldDrawColons;
        /**
         * These bitmaps are replaced on every onDraw: the background is fetched again by name and
         * the hands are decoded again from resources, each scaled to the surface size when it
         * differs.
         */
        Bitmap mBackgroundBitmap;
        Bitmap mMinuteHandBitmap;
        Bitmap mHourHandBitmap;
        Bitmap mSecondHandBitmap;
        /**
         * Shared time object; it is set to now at each draw and reset to the current zone by the
         * time zone receiver and when the face becomes visible.
         */
        Time mTime;
        /**
         * Set from the low-bit ambient property; when true, entering ambient mode turns
         * anti-aliasing off on the text paints.
         */
        boolean mLowBitAmbient;
        /**
         * Text sizes from dimension resources. onDraw rescales the clock, date, AM/PM and battery
         * sizes by fattMol on each frame, and the logo size is multiplied where it is used.
         */
        private float clockSize;
        private float dateSize;
        private float amPmSize;
        private float offsetYDateClock;
        private float offsetYClockBattery;
        private float offsetYPhoneBatteryDate;
        private float batteryLevelSize;
        private float textLogoSize;
        private float text1LogoSize;
        private float text2LogoSize;
        private float offsetYClockBatteryLogo;
        String mAmString;
        String mPmString;

        int mInteractiveHourDigitsColor = COLOR_VALUE_DEFAULT_AND_AMBIENT_HOUR_DIGITS;
        int mInteractiveMinuteDigitsColor = COLOR_VALUE_DEFAULT_AND_AMBIENT_MINUTE_DIGITS;
        ImageView imageView;
        Typeface tf;
        // Receiver to update the time zone.
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra holds the new zone ID; clearing to it and then setting to now makes
                // the next frame show local time in that zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Short card peeks, an interruptive background, and no system clock drawn over the
            // face, since the face paints its own time.
            setWatchFaceStyle(new WatchFaceStyle.Builder(DigitalWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .build());

            Resources resources = DigitalWatchFaceService.this.getResources();
            // Inizializzo variabili globali
            text = resources.getString(R.string.digital_default_text_logo);
            text1 = resources.getString(R.string.digital_default_text_logo_1);
            text2 = resources.getString(R.string.digital_default_text_logo_2);
            textColor = String.valueOf(resources.getColor(R.color.color_text));
            imageName = resources.getString(R.string.digital_default_bg_name);
            is24HourFormat = false;

            // Prendo valori dalle resources
            batteryLevelSize = resources.getDimension(R.dimen.digital_battery_level_size);
            offsetYPhoneBatteryDate = resources.getDimension(R.dimen.digital_offset_Y_phone_battery_date);
            dateSize = resources.getDimension(R.dimen.digital_date_size);
            offsetYDateClock = resources.getDimension(R.dimen.digital_offset_Y_date_clock);

            clockSize = resources.getDimension(R.dimen.digital_clock_size);
            amPmSize = resources.getDimension(R.dimen.digital_am_pm_size);
            offsetYClockBattery = resources.getDimension(R.dimen.digital_offset_Y_clock_battery);

            textLogoSize = resources.getDimension(R.dimen.digital_text_logo_size);
            text1LogoSize = resources.getDimension(R.dimen.digital_text1_logo_size);
            text2LogoSize = resources.getDimension(R.dimen.digital_text2_logo_size);
            offsetYClockBatteryLogo = resources.getDimension(R.dimen.digital_offset_Y_battery_logo);

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + resources.getString(R.string.digital_font_name));
            tf = Typeface.create(font, Typeface.BOLD);

            mAmString = resources.getString(R.string.digital_am);
            mPmString = resources.getString(R.string.digital_pm);

            mHourPaint = createTextPaint(resources.getColor(R.color.color_text));
            mHourPaint.setTypeface(tf);

            mMinutePaint = createTextPaint(resources.getColor(R.color.color_text));
            mMinutePaint.setTypeface(tf);

            mAmPmPaint = createTextPaint(resources.getColor(R.color.digital_am_pm));
            mAmPmPaint.setTypeface(tf);

            mColonPaint = createTextPaint(resources.getColor(R.color.digital_colons));
            mColonPaint.setTypeface(tf);

            mPhoneLevelBatteryPaint = createTextPaint(Integer.parseInt(textColor));
            mPhoneLevelBatteryPaint.setTypeface(tf);

            mWearLevelBatteryPaint = createTextPaint(Integer.parseInt(textColor));
            mWearLevelBatteryPaint.setTypeface(tf);

            mDatePaint = createTextPaint(resources.getColor(R.color.color_text));
            mDatePaint.setTypeface(tf);

            mTextPaint = createTextPaint(resources.getColor(R.color.color_text));
            mTextPaint.setTypeface(tf);

            mCopyRightPaint = createTextPaint(Integer.parseInt(textColor));

            // Hand bitmaps are drawn rotated, so bitmap filtering and anti-aliasing smooth their
            // edges.
            mHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mHandPaint.setFilterBitmap(true);

            mTime = new Time();
        }

        /**
         * Builds an anti-aliased paint in the given colour with the default sans-serif typeface;
         * onCreate then sets tf on most of these paints.
         */
        private Paint createTextPaint(int defaultInteractiveColor) {
            return createTextPaint(defaultInteractiveColor, NORMAL_TYPEFACE);
        }

        private Paint createTextPaint(int defaultInteractiveColor, Typeface typeface) {
            Paint paint = new Paint();
            paint.setColor(defaultInteractiveColor);
            paint.setTypeface(typeface);
            paint.setAntiAlias(true);
            return paint;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                // This is the engine's time zone helper, not Context.registerReceiver.
                registerReceiver();
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                unregisterReceiver();
            }
            // Whether the timer should be running depends on whether we're visible (as well as
            // whether we're in ambient mode), so we may need to start or stop the timer.
            updateTimer();
        }

        /**
         * Clears any pending tick before possibly posting a new one, so at most one redraw loop
         * runs.
         */
        private void updateTimer() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer should
         * only be running when visible and not in ambient mode.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        /**
         * The flag guard stops a second visible event from registering the same receiver twice.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            DigitalWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        /**
         * The flag guard keeps a hide without an earlier register from throwing in
         * Context.unregisterReceiver.
         */
        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            DigitalWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            Log.v(TAG, "onPropertiesChanged");
            // Each property change asks connected nodes for the configuration by sending
            // "sendConfig" on "/message_path"; the thread keeps the blocking API calls off the
            // main thread.
            new SendToDataLayerThread("/message_path", "sendConfig").start();
            // Defaults to false when the property is absent.
            mLowBitAmbient = properties.getBoolean(WatchFaceStyle.PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient mode, updates arrive only through this once-a-minute callback, which just
            // invalidates.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Only low-bit screens lose anti-aliasing in ambient mode; on leaving ambient,
            // antiAlias is true and turns it back on.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mHourPaint.setAntiAlias(antiAlias);
                mMinutePaint.setAntiAlias(antiAlias);
                mAmPmPaint.setAntiAlias(antiAlias);
                mColonPaint.setAntiAlias(antiAlias);
                mTextPaint.setAntiAlias(antiAlias);
                mPhoneLevelBatteryPaint.setAntiAlias(antiAlias);
                mWearLevelBatteryPaint.setAntiAlias(antiAlias);
                mDatePaint.setAntiAlias(antiAlias);
            }
            invalidate();
            // Called after the mode switch, it stops the 60 ms loop in ambient mode and restarts
            // it on return.
            updateTimer();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onApplyWindowInsets: " + (insets.isRound() ? "round" : "square"));
            }
            super.onApplyWindowInsets(insets);
            mIsRound = insets.isRound();
            // The colon width is measured here, after the colon paint has its typeface set.
            mColonWidth = mColonPaint.measureText(COLON_STRING);
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Milliseconds within the current second drive the smooth sweep of the second hand.
            long now = System.currentTimeMillis();
            mTime.set(now);
            int milliseconds = (int) (now % 1000);

            // Determine if we need the colons.
            mTime.setToNow();
            // True during the first 500 ms of each second.
            mShouldDrawColons = (System.currentTimeMillis() % 1000) < 500;

            int width = bounds.width();
            int height = bounds.height();

            // Definisco un fattore moltiplicatore in base alla risoluzione visual
            if (width == 320) {
                fattMol = 1;
            } else {
                fattMol = ((float) width) / 320;
            }

            // Aggiorno le dimensioni in base al fattore moltiplicatore
            clockSize = getResources().getDimension(R.dimen.digital_clock_size) * fattMol;
            dateSize = getResources().getDimension(R.dimen.digital_date_size) * fattMol;
            amPmSize = getResources().getDimension(R.dimen.digital_am_pm_size) * fattMol;
            batteryLevelSize = getResources().getDimension(R.dimen.digital_battery_level_size) * fattMol;

            // Draw the background.
            Resources resources = DigitalWatchFaceService.this.getResources();
            String resName = "drawable/" + imageName;
            int resID = resources.getIdentifier(resName, "drawable", getApplicationContext().getPackageName());
            Drawable drawable = resources.getDrawable(resID);
            mBackgroundBitmap = ((BitmapDrawable) drawable).getBitmap();
            // A bitmap already at the surface size is drawn as is; otherwise it is scaled with
            // filtering to fill the whole face, without keeping its aspect ratio.
            if (mBackgroundBitmap != null && mBackgroundBitmap.getWidth() == width && mBackgroundBitmap.getHeight() == height) {
                canvas.drawBitmap(mBackgroundBitmap, 0, 0, null);
            } else {
                mBackgroundBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, width, height, true /* filter */);
                canvas.drawBitmap(mBackgroundBitmap, 0, 0, null);
            }

            //Ottengo giorno e data
            Date dt = new Date();
            DateFormat.getDateFormat(getApplicationContext());
            // Day name, day number, month and year are formatted from the current date in the
            // default locale.
            String stringDay = (String) DateFormat.format("EEE", dt);
            String stringNum = (String) DateFormat.format("dd", dt);
            String stringMonth = (String) DateFormat.format("MMM", dt);
            String stringAno = (String) DateFormat.format("yyyy", dt);

            // Leggo e Stampo data e giorno
            mDatePaint.setColor(resources.getColor(R.color.color_text));
            mDatePaint.setTypeface(tf);
            mDatePaint.setTextSize(dateSize);
            int x = (int) ((width - (mDatePaint.measureText(stringAno)))) / 2;
            canvas.drawText(stringAno, x, (height / 2) - (65 * fattMol), mDatePaint);
            x = (int) ((width - (mDatePaint.measureText(stringDay + " " + stringNum + " " + stringMonth)))) / 2;
            canvas.drawText(stringDay + " " + stringNum + " " + stringMonth, x, (height / 2) - (41 * fattMol), mDatePaint);

            // Leggo e Stampo ora
            // Leggere l'ora
            int minutes = mTime.minute;
            int hours = mTime.hour;
            // Stampo ora
            if (!is24HourFormat) {
                // For the 12-hour display, 0 and 12 both show as 12, and 13 shows as 01 with the
                // PM label; hours keeps this 12-hour value for the hour hand below.
                hours = convertTo12Hour(mTime.hour);
                String hour = formatTwoDigitNumber(hours);
                String min = formatTwoDigitNumber(mTime.minute);

                mHourPaint.setTextSize(clockSize);
                mAmPmPaint.setTextSize(amPmSize);

                x = (int) ((width - (mHourPaint.measureText(hour + ":" + min)))) / 2;
                canvas.drawText(hour + ":" + min, x, (height / 2) + (25 * fattMol), mHourPaint);
                x = (int) ((width - (mAmPmPaint.measureText(getAmPmString(mTime.hour))))) / 2;
                // The label is placed at a fixed x of 230 scaled pixels, 30 above centre, up and
                // to the right of the time.
                canvas.drawText(getAmPmString(mTime.hour), 230 * fattMol, (height / 2) - (30 * fattMol), mAmPmPaint);
            } else {
                // For the 24-hour display, hours stays in 0–23 and is zero-padded.
                String hour = formatTwoDigitNumber(hours);
                String min = formatTwoDigitNumber(mTime.minute);

                mHourPaint.setTextSize(clockSize);
                x = (int) ((width - (mHourPaint.measureText(hour + ":" + min)))) / 2;
                canvas.drawText(hour + ":" + min, x, (height / 2) + (25 * fattMol), mHourPaint);
            }

            //Stampo le lancette, i secondi solo in active mode
            mHourHandBitmap = BitmapFactory.decodeResource(DigitalWatchFaceService.this.getResources(), R.drawable.handhour);
            mMinuteHandBitmap = BitmapFactory.decodeResource(DigitalWatchFaceService.this.getResources(), R.drawable.handminute);
            mSecondHandBitmap = BitmapFactory.decodeResource(DigitalWatchFaceService.this.getResources(), R.drawable.handseconds);
            if (mHourHandBitmap != null &&
                    (mHourHandBitmap.getWidth() != width || mHourHandBitmap.getHeight() != height))
                mHourHandBitmap = Bitmap.createScaledBitmap(mHourHandBitmap, width, height, true);
            if (mMinuteHandBitmap != null &&
                    (mMinuteHandBitmap.getWidth() != width || mMinuteHandBitmap.getHeight() != height))
                mMinuteHandBitmap = Bitmap.createScaledBitmap(mMinuteHandBitmap, width, height, true);
            if (mSecondHandBitmap != null &&
                    (mSecondHandBitmap.getWidth() != width || mSecondHandBitmap.getHeight() != height))
                mSecondHandBitmap = Bitmap.createScaledBitmap(mSecondHandBitmap, width, height, true);

            // Offset per allineare le lancette
            int xOffsetMinute = (width - mMinuteHandBitmap.getWidth()) / 2;
            int xOffsetHour = (width - mHourHandBitmap.getWidth()) / 2;
            int xOffsetSecond = (width - mSecondHandBitmap.getWidth()) / 2;


            float degrees;
            // The second hand is drawn only in interactive mode, the only mode in which the 60 ms
            // loop runs.
            if (!isInAmbientMode()) {
                int seconds = mTime.second;

                // Disegno secondi
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                // Works out to 6 degrees per second plus 0.006 per millisecond; at 15 s 500 ms,
                // 15500 / 60 × 0.36 = 93 degrees.
                degrees = (((seconds * 1000) + milliseconds) / 60f) * 0.36f;
                canvas.rotate(degrees, width / 2, height / 2);
                canvas.drawBitmap(mSecondHandBitmap, xOffsetSecond, 0, mHandPaint);
                canvas.restore();
            }

            // Disegno minuti
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // 6 degrees per minute, so the hand jumps once a minute; at 20 minutes it points to
            // 120 degrees.
            degrees = minutes * 6;
            canvas.rotate(degrees, width / 2, height / 2);
            canvas.drawBitmap(mMinuteHandBitmap, xOffsetMinute, 0, mHandPaint);
            canvas.restore();

            // Disegno ore
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Half a degree per minute, in integer arithmetic: 3:30 gives (180 + 30) / 2 = 105
            // degrees. In 24-hour mode, 15:30 gives 465, the same direction, since 12 extra hours
            // add 360 degrees; odd minute totals lose the half degree.
            degrees = (hours * 60 + minutes) / 2;
            canvas.rotate(degrees, width / 2, height / 2);
            canvas.drawBitmap(mHourHandBitmap, xOffsetHour, 0, mHandPaint);
            canvas.restore();

            //Stampo livello batteria Orologio
            mWearLevelBatteryPaint.setColor(Integer.parseInt(textColor));
            mWearLevelBatteryPaint.setTypeface(tf);
            mWearLevelBatteryPaint.setTextSize(batteryLevelSize);
            // Centring measures "W: " plus the level, but only the level is drawn, shifted right
            // by 28 scaled pixels and placed 52 below centre.
            x = (int) ((width - (mWearLevelBatteryPaint.measureText("W: " + wearBatteryLevel)))) / 2;
            canvas.drawText(wearBatteryLevel, x + (28 * fattMol), (height / 2) + (52 * fattMol), mWearLevelBatteryPaint);

            //Stampo livello batteria Telefono
            mPhoneLevelBatteryPaint.setColor(Integer.parseInt(textColor));
            mPhoneLevelBatteryPaint.setTextSize(batteryLevelSize);
            x = (int) ((width - (mPhoneLevelBatteryPaint.measureText(phoneBatteryLevel)))) / 2;
            // The phone level is centred 76 scaled pixels below centre, under the watch level.
            canvas.drawText(phoneBatteryLevel, x, (height / 2) + (76 * fattMol), mPhoneLevelBatteryPaint);

            //Stampo il testo del logo
            mTextPaint.setTextSize(textLogoSize * fattMol);
            // The logo text is scaled here at draw time, unlike the sizes rescaled at the top of
            // onDraw, and sits 104 scaled pixels below centre.
            x = (int) ((width - (mTextPaint.measureText(text)))) / 2;
            canvas.drawText(text, x, (height / 2) + (104 * fattMol), mTextPaint);


        }

        private String formatTwoDigitNumber(int number) {
            // Zero-pads to two digits, so 7 becomes "07".
            return String.format("%02d", number);
        }

        /**
         * Maps 0–23 to 1–12: 0 and 12 give 12, and 13 gives 1.
         */
        private int convertTo12Hour(int hour) {
            int result = hour % 12;
            return (result == 0) ? 12 : result;
        }

        /**
         * Hours 0–11 give the AM string and 12–23 the PM string; callers pass mTime.hour rather
         * than the converted hour, because after conversion noon and midnight both read 12.
         */
        private String getAmPmString(int hour) {
            return (hour < 12) ? mAmString : mPmString;
        }
    }
}
