package com.evvario.mraid.adview;

/**
 * Ad layout settings plus nested close and size settings. Every field starts null, and nothing
 * here is validated or defaulted.
 */
public class AdServerResponse$AdConfig
{
    String alignment;
    String bannersize;
    
    AdServerResponse$AdCloseType close;
    String position;
    
    String publisherid;
    AdServerResponse$AdSize  size;
    
    /**
     * Owning response, set once in the constructor. No getter exposes it.
     */
    final AdServerResponse response;    
    
    public AdServerResponse$AdConfig(AdServerResponse response) {
        this.response = response;
    }

    public String getAlignment() {
        return alignment;
    }

    public String getBannersize() {
        return bannersize;
    }

    public AdServerResponse$AdCloseType getClose() {
        return close;
    }

    public String getPosition() {
        return position;
    }

    public String getPublisherid() {
        return publisherid;
    }

    public AdServerResponse$AdSize getSize() {
        return size;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setBannersize(String bannersize) {
        this.bannersize = bannersize;
    }

    public void setClose(AdServerResponse$AdCloseType close) {
        this.close = close;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPublisherid(String publisherid) {
        this.publisherid = publisherid;
    }

    public void setSize(AdServerResponse$AdSize size) {
        this.size = size;
    }

    
}
