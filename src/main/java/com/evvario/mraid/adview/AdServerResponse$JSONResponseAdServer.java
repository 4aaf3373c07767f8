package com.evvario.mraid.adview;

//-----------------------------------------------------------------------------
//  Data classes struct from adServerRespose
//

class AdServerResponse$JSONResponseAdServer
{
    /**
     * Top-level server reply: ad body, config, status and type. Unlike its sibling classes, it
     * keeps no owning response and uses the default constructor.
     */
    String ad;
    AdServerResponse$AdConfig config;
    String status;
    String type;

    public String getAd() {
        return ad;
    }

    public AdServerResponse$AdConfig getConfig() {
        return config;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setConfig(AdServerResponse$AdConfig config) {
        this.config = config;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
