/*
 * Blinks the torch a set number of times as a service, then stops itself. onStartCommand takes on
 * time, off time and count from intent extras when present, otherwise from shared preferences. It
 * then creates a FlashController and an SmsFlashTask whose worker thread runs flashLoop. flashLoop
 * calls flashCycle flashCount times, each turning the torch on, sleeping, turning it off and
 * sleeping, and then calls stopSelf. onDestroy posts a "Destroyed" TextHolder on the default
 * EventBus, turns the torch off and cancels the task with interruption.
 */
package com.ixranix.flashlight.alert.torch;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ixranix.flashlight.alert.model.TextHolder;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class MainServiceSms extends Service {

    int onDuration;
    int offDuration;
    int flashCount;
    boolean running = true;
    SmsFlashTask flashTask;
    FlashController flashController;
    private SharedPreferences prefs;

    /**
     * Same on, sleep, off, sleep blink as MainService, but each setFlashOn has its own try, so a
     * failing torch call does not skip the sleeps. An interrupted sleep turns the torch off, runs
     * cleanup and restores the interrupt flag.
     */
    public void flashCycle() {
        try {
            flashController.setFlashOn(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Thread.currentThread().getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(onDuration);
                try {
                    flashController.setFlashOn(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (Thread.currentThread().getState() != Thread.State.TIMED_WAITING) {
                    Thread.sleep(offDuration);
                }
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    if (flashController != null) {
                        flashController.setFlashOn(false);
                        flashController.cleanup();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                Log.e("Interrupt 2", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                if (flashController != null) {
                    flashController.setFlashOn(false);
                    flashController.cleanup();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

    }

    public void flashLoop() {
        try {
            Log.d("flashRunnable", "flashRunnable:      " + flashCount);
            // Example: flashCount 5 with onTime 100 and offTime 200 from extras gives five passes
            // of about 300 ms each. A count of 0 or less goes straight to stopSelf.
            for (int i = 0; i < flashCount; i++) {
                if (flashTask.isCancelled()) {
                    break;
                }
                Log.e("loop ", "" + i);
                try {
                    flashCycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Also reached when cancellation breaks the loop, so the service stops itself either
            // way.
            stopSelf();
        } catch (Exception e) {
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
            // Posted first, so it still goes out when a later teardown step throws.
            EventBus.getDefault().post(new TextHolder("Destroyed"));
            if (flashController != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    flashController.setFlashOn(false);
                }
                flashController.cleanup();
            }
            running = false;
            if (flashTask != null) {
                flashTask.cancel(true);
                flashTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent == null || intent.getAction() == null) {
                // A restart by the system, or a start with no action, has no SMS to flash for.
                stopSelf();
                return START_NOT_STICKY;
            }
            String action = intent.getAction();
            if (action.equals("Turn On")) {
            } else if (intent.getAction().equals("Turn Off")) {
                // Only cleanup is needed here, since cleanup turns the torch off before it drops
                // the context.
                flashController.cleanup();

                stopSelf();
                return START_NOT_STICKY;
            }
            // A new SMS while the earlier task still flashes leaves that task to go on as it was.
            if (flashTask != null && flashTask.getStatus() != AsyncTask.Status.FINISHED) {
                return START_STICKY;
            }
            // Extras are used as given, in milliseconds; a missing extra falls back to 0 on, 1 off
            // and 5 flashes. Without extras the preference values are scaled by 12, so the default
            // 11 gives 132 ms.
            if (intent.getExtras() != null) {
                onDuration = intent.getIntExtra("onTime", 0);
                offDuration = intent.getIntExtra("offTime", 1);
                flashCount = intent.getIntExtra("flashCount", 5);
                Log.d("FlashThreadsad", "FlashThreadsadgetExtras: " + offDuration + "         " + onDuration + "      " + flashCount);
            } else {
                onDuration = (prefs.getInt("onTimeSMS", 11)) * 12;
                offDuration = (prefs.getInt("offTimeSMS", 11)) * 12;
                flashCount = (prefs.getInt("flashCount", 5));

                Log.d("FlashThreadsad", "FlashTsharedPrefhread: " + offDuration + "         " + onDuration + "      " + flashCount);
            }
            // Created only after the running-task check above, so a new start while flashing keeps
            // the earlier controller and timings.
            flashController = new FlashController(this);
            try {
                flashTask = new SmsFlashTask(this);
                flashTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class SmsFlashTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<MainServiceSms> serviceRef;

        SmsFlashTask(MainServiceSms service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Executes on the AsyncTask worker thread; the service is reached only through a weak
            // reference.
            MainServiceSms service = serviceRef.get();
            service.flashLoop();
            return null;
        }
    }
}
