package com.samsung.go;

import android.os.Bundle;
import android.view.MenuItem;

import app.util.Preconditions;

import b.b.k.h;

public final class InformationActivity extends h {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information);

        b.b.k.a actionBar = h();
        if (actionBar != null) {
            Preconditions.checkNotNull(actionBar, "it");
            actionBar.a(this.getString(R.string.app_subtitle));
            actionBar.b(R.drawable.app_icon_action_bar);
            actionBar.d(true);
            actionBar.c(true);
            actionBar.a(R.drawable.back_icon);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // checkParameterNotNull always throws, so the throw null after it never runs; it only ends
        // the branch for the compiler.
        if (item == null) {
            Preconditions.checkParameterNotNull("item");
            throw null;
        }
        switch (item.getItemId()) {
            // The up button goes through onBackPressed so it also plays the slide-out exit.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        f.a();
        // Pairs with slide_in used when MainActivity opens this screen.
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out);
    }
}
