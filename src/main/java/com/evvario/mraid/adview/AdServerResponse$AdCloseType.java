package com.evvario.mraid.adview;

//-----------------------------------------------------------------------------
//  Data classes struct from adServerRespose
//

public class AdServerResponse$AdCloseType
{
    /**
     * Close settings for an ad. All fields are boxed and stay null until set, so callers must
     * null-check before unboxing.
     */
    Long autoCloseTime;
    Float delay;

    String type;
    /**
     * Owning response, fixed at construction.
     */
    final AdServerResponse response;    
    
    public AdServerResponse$AdCloseType(AdServerResponse response) {
        this.response = response;
    }

    public Long getAutoCloseTime() {
        return autoCloseTime;
    }

    public Float getDelay() {
        return delay;
    }

    public String getType() {
        return type;
    }

    public void setAutoCloseTime(Long autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    public void setDelay(Float delay) {
        this.delay = delay;
    }

    public void setType(String type) {
        this.type = type;
    }

    
}
