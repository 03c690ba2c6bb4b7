/*
 * Runs torch blinking as a service. onStartCommand reads on and off times from shared preferences,
 * creates a FlashController and starts a FlashTask. The task's worker thread runs flashLoop, which
 * calls flashCycle up to 500 times until the task is cancelled. A "Turn Off" action turns the
 * torch off, runs cleanup and stops the service. onDestroy does the same and also cancels the task
 * with interruption. From Android O on, a start with extras also promotes the service to the
 * foreground.
 */
package com.ixranix.flashlight.alert.torch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixranix.Color.flashlight.alert.notification.R;

import java.lang.ref.WeakReference;

public class MainService extends Service {

    int onDuration;
    int offDuration;
    boolean running = true;
    /**
     * Cancelled in onDestroy; flashLoop polls isCancelled on it before each blink.
     */
    FlashTask flashTask;
    FlashController flashController;
    private SharedPreferences prefs;

    /**
     * Creates a high-importance channel whose id is the package name, then calls startForeground
     * with notification id 3; any failure is swallowed. It is only called from O on, where
     * NotificationChannel exists.
     */
    private void startForegroundNotification() {
        try {
            String id = getApplicationContext().getPackageName();// this is the package name of the app
            String title = "Flash Service ";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, title, importance);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            startForeground(3,
                    new NotificationCompat.Builder(this, id)
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.icn_launcher)
                            .setContentTitle(getResources().getString(R.string.app_name) + " Flash Service")
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .build());
        } catch (Exception ignored) {
        }
    }

    /**
     * One blink on the worker thread: on, sleep onDuration, off, sleep offDuration. cancel(true)
     * interrupts the sleep. The catch then turns the torch off, runs cleanup and restores the
     * interrupt flag, which sleep had cleared.
     */
    public void flashCycle() {
        flashController.setFlashOn(true);
        try {
            if (Thread.currentThread().getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(onDuration);
                flashController.setFlashOn(false);
            }
            try {
                if (Thread.currentThread().getState() != Thread.State.TIMED_WAITING) {
                    Thread.sleep(offDuration);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (flashController != null) {
                    flashController.setFlashOn(false);
                    flashController.cleanup();
                }
                Log.e("Interrupt 2", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (flashController != null) {
                flashController.setFlashOn(false);
                flashController.cleanup();
            }
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    public void flashLoop() {
        try {
            // Each pass takes about onDuration + offDuration; with the default preference of 11
            // both are 132 ms, so 500 passes last about 132 seconds. cancel(true) marks the task
            // cancelled, so the next check breaks out.
            for (int i = 0; i < 500; i++) {
                if (flashTask.isCancelled()) {
                    break;
                }

                Log.e("loop ", "" + i);
                flashCycle();
            }
        } catch (Exception e) {
            // If the loop throws, a long toast is shown; stopSelf runs only when showing that
            // toast throws too.
            try {
                Toast.makeText(this, "Camera is used by another app flash will not Blink", Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                stopSelf();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            prefs = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (flashController != null) {
                // Above Marshmallow the torch is switched off before cleanup; cleanup itself also
                // calls setFlashOn(false).
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    flashController.setFlashOn(false);
                }
                flashController.cleanup();
            }
            running = false;
            if (flashTask != null) {
                // Interrupts the worker's sleep in flashCycle, whose catch then turns the torch
                // off and runs cleanup on that thread too.
                flashTask.cancel(true);
                flashTask = null;
            }
            Log.d("flashTask.cancel", "onDestroy: " + flashController);
        } catch (Exception e) {
            try {
                if (flashController != null) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        flashController.setFlashOn(false);
                    }
                    flashController.cleanup();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent == null || intent.getAction() == null) {
                // A restart by the system, or a start with no action, has no call to flash for.
                stopSelf();
                return START_NOT_STICKY;
            }
            String action = intent.getAction();
            // Turn On has no branch of its own; it and every other action except Turn Off go on to
            // the start path below.
            if (action.equals("Turn On")) {
            } else if (action.equals("Turn Off")) {
                // Expects a controller from an earlier start; if this throws, the outer catch
                // returns START_STICKY without reaching stopSelf.
                flashController.setFlashOn(false);
                flashController.cleanup();
                stopSelf();
                return START_NOT_STICKY;
            }
            if (intent.getExtras() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundNotification();
                }
                Log.d("FlashThreadsad", "FlashThreadsadgetExtras: " + offDuration + "         " + onDuration);
            }
            // Preference values are scaled by 12 into milliseconds for Thread.sleep, so the
            // default 11 gives 132 ms on and 132 ms off.
            onDuration = (prefs.getInt("onTime", 11)) * 12;
            offDuration = (prefs.getInt("offTime", 11)) * 12;
            // Every start command but Turn Off creates a new controller and task, unless the
            // earlier task still flashes: that one goes on.
            if (flashTask != null && flashTask.getStatus() != AsyncTask.Status.FINISHED) {
                return START_STICKY;
            }
            flashController = new FlashController(this);
            try {
                flashTask = new FlashTask(this);
                flashTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY lets the system recreate the service after it is killed; the null-intent
        // check above then stops it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class FlashTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<MainService> serviceRef;

        FlashTask(MainService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread; the task holds the service only through a weak
            // reference.
            MainService service = serviceRef.get();
            service.flashLoop();
            return null;
        }
    }
}
