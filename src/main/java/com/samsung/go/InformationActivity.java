/*
 * Screen that shows the information layout under a subtitled action bar whose home control acts as
 * Back. Leaving it slides the screen out, which reverses the slide-in MainActivity plays when
 * opening it.
 */
package com.samsung.go;

import android.os.Bundle;
import android.view.MenuItem;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import app.util.Preconditions;

public final class InformationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(getString(R.string.app_subtitle));
            actionBar.setIcon(R.drawable.app_icon_action_bar);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.back_icon);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // checkParameterNotNull always throws, so the throw null below is never reached. It only
        // lets the compiler see that this branch ends.
        if (item == null) {
            Preconditions.checkParameterNotNull("item");
            throw null;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super.onBackPressed so the transition applies to this exit. The
        // screen underneath stays still (empty_anim) while this one slides out.
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out);
    }
}
