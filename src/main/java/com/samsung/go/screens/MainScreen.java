/*
 * Main activity that layers views over one content fragment tagged "main": a popup stack in a
 * PopupLayout, a fragment tagged "popup" and a SlideInBrowser. Back presses remove these layers
 * from the top down before the content fragment gets a turn. The options menu is rebuilt each time
 * it is prepared, enabling items only for an idle MainFragment and painting an unread count onto
 * the inbox icon. Pausing arms a five-minute alarm through ProcessKiller, and resuming disarms it.
 */
package com.samsung.go.screens;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;

import com.MadsAdView.MadsAdView;
import com.samsung.go.Go;
import com.samsung.go.R;
import com.samsung.go.model.notification.NotificationItem;
import com.samsung.go.screens.main.MainFragment;
import com.samsung.go.screens.main.MainSection;
import com.samsung.go.screens.main.MainView;
import com.samsung.go.screens.startup.StartupFragment;
import com.samsung.util.device.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class MainScreen extends BaseScreen {
    private PopupLayout popupLayout;
    /**
     * Looked up by the tag "main" in onCreate and again in onResume; the menu code reaches
     * MainFragment methods only after an instanceof check on it.
     */
    StartupFragment contentFragment;
    private SlideInBrowser slideInBrowser;
    private ScreenController controller;
    private ProcessKiller processKiller;


    // Methods

    public BitmapDrawable createBadgeIcon(int icon, String badge) {
        // The decoded bitmap is copied into a mutable ARGB_8888 bitmap because a Canvas can only
        // draw into a mutable one.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint text = new Paint();
        Paint badgePaint = new Paint();
        Rect textBounds = new Rect();

        text.setColor(Color.WHITE);
        text.setTextSize(18);
        text.setAntiAlias(true);
        text.setTextAlign(Paint.Align.CENTER);
        // Only the text height h is used below, so longer badge texts get the same size of circle.
        text.getTextBounds(badge, 0, badge.length(), textBounds);

        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);

        // The circle has radius h + 5 and its centre lies h + 5 from the right and top edges, so
        // it touches both; with a 96-pixel-wide icon and h = 13 the centre is (78, 18).
        canvas.drawCircle(bitmap.getWidth() - textBounds.height() - 5, textBounds.height() + 5, textBounds.height() + 5, badgePaint);
        // The text is centred on the same x with its baseline at 2h + 10 - h = h + 10, which is 23
        // for h = 13, near the circle centre.
        canvas.drawText(badge, bitmap.getWidth() - textBounds.height() - 5, textBounds.height() * 2 + 10 - textBounds.height(), text);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * After the push, when the content is a MainFragment, the current section of its MainView, if
     * one is set, gets onContentChanged.
     */
    public void showPopup(int layoutId, Object content) {
        popupLayout.push(layoutId, content);
        if (contentFragment instanceof MainFragment) {
            MainSection section = ((MainView) contentFragment.getView()).getSection();
            if (section != null) {
                section.onContentChanged();
            }
        }
    }

    public void setControllerEnabled(boolean enabled) {
        if (controller != null) {
            controller.setEnabled(enabled);
        }
    }

    public boolean isCurrentFragment(StartupFragment fragmentByTag) {
        return contentFragment == fragmentByTag;
    }

    public SlideInBrowser getSlideInBrowser() {
        return slideInBrowser;
    }

    /**
     * The content view is hidden, not removed, so hidePopupFragment can show it again. Exceptions
     * are printed and swallowed; the hide comes after commit, so a failed commit leaves the screen
     * unchanged.
     */
    public void showFragment(StartupFragment fragment) {
        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
            ft.add(R.id.main, fragment, "popup");
            ft.commit();

            if (this.contentFragment != null && this.contentFragment.getView() != null) {
                this.contentFragment.getView().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes fromOutside = true to the top popup, unlike the back-key path.
     */
    public boolean dismissPopup() {
        return popupLayout.pop(true);
    }

    /**
     * Returns true only when a "popup" fragment existed and its removal was committed without an
     * exception.
     */
    public boolean hidePopupFragment() {

        boolean found = false;
        try {
            FragmentManager fm = getFragmentManager();

            Fragment popup = fm.findFragmentByTag("popup");
            if (popup != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                ft.remove(popup);
                ft.commit();

                if (this.contentFragment != null && this.contentFragment.getView() != null) {
                    this.contentFragment.getView().setVisibility(View.VISIBLE);
                }

                found = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return found;
    }

    public void refresh() {
        if (contentFragment instanceof MainFragment) {
            ((MainFragment) contentFragment).refresh();
        }
    }

    /**
     * Back goes to each layer in turn until one takes it: slide-in browser, top popup, popup
     * fragment, then content fragment. If none does, the task moves to the background instead of
     * the activity finishing.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        if (slideInBrowser.close()) {
            handled = true;
        } else if (popupLayout.pop(false)) {
            handled = true;
        } else if (hidePopupFragment()) {
            handled = true;
        } else if (this.contentFragment.handleBack()) {
            // A non-main fragment that consumed back also switches the screen controller off.
            if (!(this.contentFragment instanceof MainFragment)) {
                controller.setEnabled(false);
            }
            handled = true;
        }

        if (!handled) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets follow the sensor in every orientation; phones are locked to landscape or
        // portrait according to DeviceUtils.isLandscapeDevice.
        if (DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            if (DeviceUtils.isLandscapeDevice(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        setContentView(R.layout.main_screen);
        MadsAdView.init(getApplicationContext());
        this.popupLayout = findViewById(R.id.popup);
        this.slideInBrowser = findViewById(R.id.slide_in_browser);
        this.contentFragment = (StartupFragment) getFragmentManager().findFragmentByTag("main");
        this.controller = new ScreenController(this);
        this.controller.setEnabled(false);
        // Constructing the killer also cancels any kill alarm still pending for this
        // PendingIntent.
        this.processKiller = new ProcessKiller(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        refreshLayout(this);
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes later getIntent() calls return it before the MainFragment
        // handles it.
        setIntent(intent);
        if (contentFragment instanceof MainFragment) {
            ((MainFragment) contentFragment).handleNewIntent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Go go = Go.get(this);
        int id = item.getItemId();
        boolean handled = true;

        // Quit works with any fragment shown; the other items act only for a MainFragment, and
        // with any other fragment the selection is reported as unhandled.
        if (id == R.id.quit) {
            go.tracker.trackEvent(go, "menu_close");
            finish();
        } else if (contentFragment instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) contentFragment;
            if (id == R.id.refresh) {
                go.tracker.trackEvent(go, "menu_refresh");
                mainFragment.refresh();
            } else if (id == R.id.user_settings) {
                go.tracker.trackEvent(go, "menu_user_settings");
                mainFragment.openUserSettings();
            } else if (id == R.id.notification_inbox) {
                go.tracker.trackEvent(go, "menu_notification_inbox");
                mainFragment.openNotificationInbox();
            } else if (id == R.id.carousel_settings) {
                go.tracker.trackEvent(go, "menu_carousel_settings");
                mainFragment.openCarouselSettings();
            } else if (id == R.id.page_settings) {
                go.tracker.trackEvent(go, "menu_page_settings");
                mainFragment.openPageSettings();
            } else if (id == R.id.quick_start) {
                go.tracker.trackEvent(go, "menu_qsg");
                go.tracker.trackQuickStart(go);
                slideInBrowser.openQuickStart();
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suspends the ad session and cookie sync and arms the kill alarm; onResume undoes all
        // three.
        MadsAdView.sleepSession();
        CookieSyncManager.getInstance().stopSync();
        processKiller.scheduleKill();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.quit).setTitle(R.string.menu_quit);

        MainFragment mainFragment = null;
        boolean allVisible = false;

        if (contentFragment instanceof MainFragment) {
            mainFragment = (MainFragment) contentFragment;
        }

        // Refresh, user settings, inbox and quick start are shown only when a MainFragment is
        // present and not busy.
        if (mainFragment == null) {
            allVisible = false;
        } else if (mainFragment.isBusy()) {
            allVisible = false;
        } else {
            allVisible = true;
        }

        if (mainFragment != null)
            mainFragment.updateState();
        // Show notification badge

        Go go = Go.get(this);
        List<NotificationItem> items = go.model.notifications.getAll();
        int count = items.size(), unread = 0;
        Calendar now = Calendar.getInstance();
        // A notification counts for the badge only if it is unread and active at this moment.
        for (int i = count - 1; i >= 0; --i) {
            NotificationItem item = items.get(i);
            if (!item.isRead() && item.isActiveAt(now))
                unread++;
        }

        MenuItem notificationInbox = menu.findItem(R.id.notification_inbox);
        // With three unread active items the inbox icon gets a "3" badge; at zero the plain icon
        // is restored, so an old badge does not linger.
        if (unread > 0) {
            notificationInbox.setIcon(createBadgeIcon(R.drawable.notification_inbox_icon, String.valueOf(unread)));
        } else {
            notificationInbox.setIcon(R.drawable.notification_inbox_icon);
        }

        menu.findItem(R.id.refresh).setVisible(allVisible);
        menu.findItem(R.id.user_settings).setVisible(allVisible);
        menu.findItem(R.id.notification_inbox).setVisible(allVisible);

        // Always hidden, though onOptionsItemSelected still handles these ids.
        menu.findItem(R.id.carousel_settings).setVisible(false);
        menu.findItem(R.id.page_settings).setVisible(false);

        menu.findItem(R.id.quick_start).setVisible(allVisible);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        // Looked up again, since the fragment held for "main" may be a different instance after a
        // pause.
        contentFragment = (StartupFragment) getFragmentManager().findFragmentByTag("main");
        controller.setEnabled(false);
        processKiller.cancelKill();
        MadsAdView.resume();
    }

    /**
     * Wraps one AlarmManager alarm that starts ProcessKillerService with the action
     * "action.KILL_PROCESS". The static weak reference lets the service reach the latest
     * constructed screen without keeping it alive.
     */
    public static class ProcessKiller {

        private final AlarmManager alarmManager;
        private final PendingIntent killIntent;
        private static WeakReference<MainScreen> screenRef = null;

        public ProcessKiller(MainScreen screen) {
            screenRef = new WeakReference<MainScreen>(screen);
            alarmManager = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and an intent with the same component and action give a matching
            // PendingIntent each time, which lets cancel remove an alarm set by an earlier call.
            killIntent = PendingIntent.getService(screen, 0, new Intent(screen, ProcessKillerService.class).setAction("action.KILL_PROCESS"), 0);
            cancelKill();
        }

        public void scheduleKill() {
            // 300000 ms is five minutes of wall-clock time; RTC does not wake a sleeping device,
            // and setting the same PendingIntent again replaces the earlier alarm, so each pause
            // restarts the countdown.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300000L, killIntent);
        }

        public void cancelKill() {
            alarmManager.cancel(killIntent);
        }

        /**
         * Does nothing if no screen was registered or it has been garbage-collected.
         */
        public static void finishScreen() {
            if (screenRef != null) {
                MainScreen screen = screenRef.get();
                if (screen != null) {
                    screen.finish();
                }
            }
        }

        /**
         * Used to terminate the application after it has been running in the background for more than 5 minutes
         */
        public static class ProcessKillerService extends IntentService {

            public ProcessKillerService() {
                super(ProcessKillerService.class.getSimpleName());
            }

            @Override
            protected void onHandleIntent(Intent intent) {
                // Runs on the service's worker thread; any other action is ignored.
                String action = intent.getAction();
                if (action.equals("action.KILL_PROCESS")) {
                    finishScreen();
                    // The screen is finished first, and KillProcessTask runs on the main thread
                    // two seconds later.
                    new Handler(Looper.getMainLooper()).postDelayed(new KillProcessTask(this), 2000L);
                }
            }
        }
    }
}
