package com.evvario.mraid.adview;

import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

class AdView$1 implements View.OnClickListener {
    
    final AdView view;
    final RelativeLayout mainLayout;
    
    AdView$1(AdView view, RelativeLayout relativeLayout) {
        this.view = view;
        mainLayout = relativeLayout;
    }
    
    /**
     * Notifies the expand listener, empties and hides the full-screen layout, then replaces the
     * fullscreen flag on the saved parent.
     */
    public void onClick(View arg0) {
        if (this.view.getAdExpandListener() != null) {
            this.view.getAdExpandListener().onClose();
        }

        mainLayout.removeAllViews();
        mainLayout.setVisibility(View.INVISIBLE);

        if (Build.VERSION.SDK_INT >= 11) {
            this.view.parentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
