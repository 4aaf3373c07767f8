package com.evvario.mraid.adview;

import android.view.View;

class AdView$2 implements Runnable{
                final AdView view;
                
                AdView$2(AdView view) {
                    this.view = view;
                }

                /**
                 * Hides the whole view; posted from InterstitialClose.
                 */
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            }
