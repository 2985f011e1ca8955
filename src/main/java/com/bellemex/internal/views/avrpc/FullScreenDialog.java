/*
 * Shows a WsVideoView full screen in a black dialog while the host Activity's orientation is
 * locked, and turns the layout in software from accelerometer readings when the device has
 * auto-rotation on. The constructor locks the orientation and records whether the lock is
 * portrait. The first window focus moves the video view into the dialog, starts the sensor and
 * reports onDialogCreated. Each sensor reading may call setOrientation, which rotates mainLayout
 * and, through changeLayoutForOrientation, swaps the display width and height when the picture is
 * turned sideways. onStop undoes the lock and the sensor registration and reports onDialogClose.
 */
package com.bellemex.internal.views.avrpc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FullScreenDialog extends Dialog implements SensorEventListener {

    private int displayHeight;
    private int displayWidth;
    private WsVideoView videoView;
    /**
     * Passed to onDialogClose; stays false unless it is set from outside the class.
     */
    boolean shouldPauseAllPlayers = false;
    private SensorManager sensorManager = null;
    /**
     * Guards the one-time setup in onWindowFocusChanged, which can run many times.
     */
    private boolean initiated = false;
    private boolean isDeviceAutoRotationEnabled = true;
    /**
     * The ActivityInfo constant returned by OrientationHandler.lockRotation, that is, the
     * orientation the window is locked to.
     */
    private int orientation;
    /**
     * Under a portrait lock, true while the picture is shown as landscape; the sensor code flips
     * this flag the other way under a landscape lock.
     */
    private boolean inLandscape;
    private Context context;
    private DialogCallback callback;
    RelativeLayout mainLayout;

    public FullScreenDialog(Context context, WsVideoView videoView,
                            boolean shouldForcePlayVideo,
                            WsVideoView.VideoViewCallbacks videoCallbacks, AvController videoController, DialogCallback callback) {

        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.videoView = videoView;
        this.videoView.setVideoHeight(0);
        sensorManager = (SensorManager) context
                .getSystemService(Activity.SENSOR_SERVICE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The context must be an Activity, or this cast throws ClassCastException.
        orientation = OrientationHandler.lockRotation((Activity) context);
        // The setting is read once; when it is off, no sensor is registered and the layout is
        // never rotated.
        isDeviceAutoRotationEnabled = Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        // Any lock other than portrait, reverse portrait included, starts as landscape.
        inLandscape = orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this.context = context;
        this.callback = callback;
        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(Color.BLACK);
        this.setContentView(mainLayout);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured on every focus change so that later size updates use the current display size.
        getDisplayMeasurement();
        // Each time a texture is created for the video view, it is sized to the full display.
        videoView.setDialogCloseListener(new WsVideoView.CloseDialogListener() {
            @Override
            public void onTextureCreated() {
                videoView.updateVideoSize(displayWidth, displayHeight);
            }
        });
        try {
            if (!initiated) {
                initiated = true;
                ViewGroup parent = (ViewGroup) videoView.getParent();
                if (parent != null) {
                    // A view can have only one parent, so it is detached from its current parent
                    // before it is added here.
                    parent.removeView(videoView);
                }
                mainLayout.addView(videoView);

                videoView.initiate();
                if (isDeviceAutoRotationEnabled) {
                    sensorManager.registerListener(this, sensorManager
                                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
                callback.onDialogCreated();
            }
        } catch (IllegalStateException e) {
            // The failure is only logged; initiated is already true, so the setup is not tried
            // again.
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void setOrientation(boolean targetInLandscape, boolean isReverse) {
        if (targetInLandscape) {

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Locked to portrait
                if (isReverse) {
                    mainLayout.setRotation(-90);
                } else {
                    mainLayout.setRotation(90);
                }
                changeLayoutForOrientation(false);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                // Locked to landscape
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                    if (isReverse) {
                        mainLayout.setRotation(180);
                    } else {
                        mainLayout.setRotation(0);
                    }
                } else {
                    if (isReverse) {
                        mainLayout.setRotation(0);
                    } else {
                        mainLayout.setRotation(180);
                    }
                }
                changeLayoutForOrientation(true);
            }
        } else {

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                // Locked to landscape
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (isReverse) {
                        mainLayout.setRotation(-90);
                    } else {
                        mainLayout.setRotation(90);
                    }
                } else {
                    if (isReverse) {
                        mainLayout.setRotation(90);
                    } else {
                        mainLayout.setRotation(-90);
                    }
                }
                changeLayoutForOrientation(false);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Locked to portrait
                if (isReverse) {
                    mainLayout.setRotation(180);
                } else {
                    mainLayout.setRotation(0);
                }
                changeLayoutForOrientation(true);
            }
        }
        mainLayout.requestLayout();
    }

    /**
     * When sameOrientation is true, mainLayout keeps the display size with no offset. Otherwise it
     * takes the swapped size and is shifted so that its centre stays at the display centre after
     * rotation: on a 1080 by 1920 display it becomes 1920 by 1080, moved by -420 on x and 420 on
     * y.
     */
    private void changeLayoutForOrientation(boolean sameOrientation) {
        if (sameOrientation) {
            mainLayout.setTranslationX(0);
            mainLayout.setTranslationY(0);
            if (videoView != null) {
                videoView.updateVideoSize(displayWidth, displayHeight);
                videoView.requestLayout();
            }
            mainLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    displayWidth, displayHeight));
        } else {
            mainLayout.setTranslationX((displayWidth - displayHeight) / 2);
            mainLayout.setTranslationY((displayHeight - displayWidth) / 2);
            if (videoView != null) {
                videoView.updateVideoSize(displayHeight, displayWidth);
                videoView.requestLayout();
            }
            mainLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    displayHeight, displayWidth));
        }

    }

    private void getDisplayMeasurement() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        // Raw size of the default display in pixels, refreshed on each call.
        displayHeight = size.y;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.getWindow().setBackgroundDrawableResource(android.R.color.black);
    }

    @Override
    protected void onStop() {
        if (isDeviceAutoRotationEnabled) {
            // Mirrors the registration condition in onWindowFocusChanged.
            sensorManager.unregisterListener(this);
        }
        // Restores the orientation that lockRotation saved.
        OrientationHandler.unlockOrientation((Activity) context);
        // Back in the ad space, a new surface keeps the ad space's size.
        videoView.setDialogCloseListener(null);
        callback.onDialogClose(shouldPauseAllPlayers);
        super.onStop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            float parentX = event.values[0];
            float parentY = event.values[1];

            // Absolute values of the x and y gravity components; their difference decides which
            // axis dominates.
            if (parentY < 0)
                parentY *= -1;
            if (parentX < 0)
                parentX *= -1;
            float diff = parentX - parentY;
            if (diff < 0)
                diff *= -1;

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                // A difference under 4 is a dead zone that keeps a tilted device from flipping
                // back and forth: x 5 and y 7 give 2 and are ignored, while x 9 and y 2 give 7 and
                // count as landscape.
                if (diff < 4) {
                    return;
                }
                if (parentX > parentY) {
                    if (!inLandscape) {
                        inLandscape = true;
                        // The sign of the raw x reading picks the reverse landscape rotation.
                        if (event.values[0] < 0) {
                            setOrientation(true, true);
                        } else {
                            setOrientation(true, false);
                        }
                    }
                } else {
                    if (inLandscape) {
                        inLandscape = false;
                        // The sign of the raw y reading picks the reverse portrait rotation.
                        if (event.values[1] < 0) {
                            setOrientation(false, true);
                        } else {
                            setOrientation(false, false);
                        }
                    }
                }

            } else {
                if (diff < 4) {
                    return;
                }

                // Under a landscape lock a dominant x axis clears inLandscape and a dominant y
                // axis sets it, the opposite of the portrait case.
                if (parentX > parentY) {
                    if (inLandscape) {
                        inLandscape = false;
                        if (event.values[0] < 0) {
                            setOrientation(true, true);
                        } else {
                            setOrientation(true, false);
                        }
                    }
                } else {
                    if (!inLandscape) {
                        inLandscape = true;
                        if (event.values[1] < 0) {
                            // Here a negative y gives the non-reverse rotation and a positive y
                            // the reverse one.
                            setOrientation(false, false);
                        } else {
                            setOrientation(false, true);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Implemented by the dialog's owner; onDialogClose receives shouldPauseAllPlayers.
     */
    public interface DialogCallback {
        public void onDialogCreated();

        public void onDialogClose(boolean shouldPauseAllPlayers);
    }


}
