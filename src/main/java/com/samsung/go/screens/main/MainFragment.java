/*
 * The main screen's fragment: it builds the MainView, starts retrievals, and tracks a busy flag
 * that the options menu and the list read. Completion arrives through two observables, feedSync
 * and the feeds' updateNotifier, both routed to one observer that clears busy and redraws.
 * Observers are registered in onCreateView and removed in onDestroyView, so a destroyed view is
 * not notified. It also opens http(s) intent links in the slide-in browser, shows the notification
 * inbox, and opens the push SDK's preferences screen.
 */
package com.samsung.go.screens.main;

import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.go.Go;
import com.samsung.go.R;
import com.samsung.go.model.notification.NotificationItem;
import com.samsung.go.screens.InfoPopup;
import com.samsung.go.screens.MainScreen;
import com.samsung.go.screens.startup.StartupFragment;
import com.samsung.go.widget.RetrieverService;

import java.util.List;

import re.notifica.Notificare;

/** The main screen's content: the headline list, refresh, the inbox and the user settings. */
public class MainFragment extends StartupFragment {

    /**
     * Set by refresh and cleared by the observer; the reset is posted to the view, so busy changes
     * on the UI thread.
     */
    private boolean busy;
    private MainView view;

    /** Ends the busy state and shows the new headlines once a retrieval request is handled. */
    private final DataSetObserver retrieved = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Posting moves the update onto the view's UI thread, whatever thread sent the
            // notification.
            view.post(new Runnable() {
                @Override
                public void run() {
                    busy = false;
                    view.getSection().onContentChanged();
                    // Rebuilding the menu lets it show the cleared busy state.
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MainView(getActivity());
        Go go = Go.get(getActivity());
        // Both sources share one observer, so a signal from either ends the busy state.
        go.feedSync.registerObserver(retrieved);
        go.feeds.updateNotifier.registerObserver(retrieved);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Go go = Go.get(getActivity());
        // Unregistering must pair with the registering above, because DataSetObservable throws for
        // an observer that is not registered.
        go.feedSync.unregisterObserver(retrieved);
        go.feeds.updateNotifier.unregisterObserver(retrieved);
    }

    public void refresh() {
        // busy is set before the retrieval starts, so a menu rebuilt during the call already shows
        // it.
        busy = true;
        RetrieverService.startRetrieve(getActivity());
        getActivity().invalidateOptionsMenu();
    }

    public boolean isBusy() {
        return busy;
    }

    /** The list takes no taps while a retrieval runs. */
    public void updateState() {
        view.getSection().setEnabled(!busy);
    }

    /** Opens the screen intent's http(s) data URI in the slide-in browser. */
    public void handleNewIntent() {
        Uri uri = getActivity().getIntent().getData();
        // The scheme match here is case sensitive; other schemes and a missing URI are ignored.
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            ((MainScreen) getActivity()).getSlideInBrowser().openUri(uri.toString());
        }
    }

    /** Shows the inbox items in an InfoPopup and marks them read. */
    public void openNotificationInbox() {
        List<NotificationItem> items = Go.get(getActivity()).model.notifications.getAll();
        StringBuilder text = new StringBuilder();
        for (NotificationItem item : items) {
            // Titles are joined with a blank line between them; for example, three items give
            // title1, a blank line, title2, a blank line, title3.
            text.append(text.length() > 0 ? "\n\n" : "").append(item.title);
            // Every listed item is marked read while the text is built, before the popup shows.
            item.markRead();
        }
        // With no items, for instance before any extra file has been stored, the popup shows the
        // empty-inbox string instead.
        InfoPopup.show((MainScreen) getActivity(), items.isEmpty() ? getString(R.string.notification_inbox_empty) : text.toString());
        getActivity().invalidateOptionsMenu();
    }

    public void openUserSettings() {
        Notificare.shared().startUserPreferencesActivity(getActivity());
    }

    /**
     * Carousel and page settings both open the same preferences screen as openUserSettings.
     */
    public void openCarouselSettings() {
        openUserSettings();
    }

    public void openPageSettings() {
        openUserSettings();
    }
}
