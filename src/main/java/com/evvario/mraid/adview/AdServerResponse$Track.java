package com.evvario.mraid.adview;

/**
 * Click and impression tracking values, both null until set. Holds its owning response.
 */
public class AdServerResponse$Track {

    final AdServerResponse response;
    String click;
    String impression;

    public AdServerResponse$Track(AdServerResponse response) {
        this.response = response;
    }

    public String getClick() {
        return click;
    }

    public String getImpression() {
        return impression;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public void setImpression(String impression) {
        this.impression = impression;
    }

}
