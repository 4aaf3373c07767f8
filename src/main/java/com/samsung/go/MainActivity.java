/*
 * Main screen showing one button per news site, each of which opens its web address through a VIEW
 * intent. An options menu entry opens InformationActivity with a slide-in animation. The button
 * wiring in onCreate relies on setContentView having run first, so that findViewById can find the
 * buttons.
 */
package com.samsung.go;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import app.util.Preconditions;

public final class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(getString(R.string.app_subtitle));
            actionBar.setIcon(R.drawable.app_icon_action_bar);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Each id must exist in activity_main and be a Button. Otherwise bindLink throws
        // IllegalStateException for a missing view or ClassCastException for another view type.
        bindLink(R.id.telegraaf, "https://www.telegraaf.nl/");
        bindLink(R.id.ad, "https://www.ad.nl/");
        bindLink(R.id.nu, "https://www.nu.nl/");
        bindLink(R.id.nos, "https://nos.nl/");
        bindLink(R.id.rtl, "https://www.rtlnieuws.nl/");
        bindLink(R.id.metro, "https://www.metronieuws.nl/");
        bindLink(R.id.parool, "https://www.parool.nl/");
        bindLink(R.id.volkskrant, "https://www.volkskrant.nl/");
        bindLink(R.id.nrc, "https://www.nrc.nl/");
        bindLink(R.id.elsevier, "https://www.elsevierweekblad.nl/");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        Preconditions.checkNotNull(menuInflater, "menuInflater");
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same null guard as in InformationActivity: the precondition call always throws before
        // throw null.
        if (item == null) {
            Preconditions.checkParameterNotNull("item");
            throw null;
        }
        switch (item.getItemId()) {
            case R.id.information:
                Intent infoIntent = new Intent(this, InformationActivity.class);
                startActivity(infoIntent);
                // The new screen slides in while this one stays still. InformationActivity plays
                // the reverse on Back.
                overridePendingTransition(R.anim.slide_in, R.anim.empty_anim);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The url is captured by the anonymous listener and parsed into a Uri on each click, not when
     * the listener is bound.
     */
    public final void bindLink(int id, String url) {
        View view = findViewById(id);
        Preconditions.checkNotNull(view, "findViewById(resId)");
        ((Button) view).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // No target package is set, so the system picks whichever app handles the URI. If
                // none can, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }
}
