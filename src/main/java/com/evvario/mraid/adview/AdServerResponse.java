/*
 * Plain holder classes for the parts of an ad server's reply: the ad markup and status, its layout
 * config with close behaviour and size, and tracking addresses. AdConfig nests one AdCloseType and
 * one AdSize. JSONResponseAdServer sits at the top and holds the AdConfig. Every class except
 * JSONResponseAdServer must be built with an AdServerResponse, which it keeps in a final field. No
 * code here parses or checks the values; they stay null until a setter or same-package code
 * assigns them.
 */
package com.evvario.mraid.adview;

public class AdServerResponse {

    //-----------------------------------------------------------------------------
    //  Data classes struct from adServerRespose
    //

    public static class AdCloseType
    {
        /**
         * Boxed types here and below, so null marks a value that was never set; callers that unbox
         * them must check first.
         */
        Long autoCloseTime;
        Float delay;

        String type;
        /**
         * Fixed at construction; these nested classes are static, so the outer instance has to be
         * passed in explicitly.
         */
        final AdServerResponse response;    

        public AdCloseType(AdServerResponse response) {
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

    /**
     * Layout settings for an ad. The close and size parts are separate objects that start out null
     * and must be attached through setClose and setSize.
     */
    public static class AdConfig
    {
        String alignment;
        String bannersize;

        /**
         * Null until setClose is called; getClose hands back the same shared instance, not a copy.
         */
        AdCloseType close;
        String position;

        String publisherid;
        /**
         * Null until setSize is called; width, height and scale inside it may each still be null.
         */
        AdSize  size;

        final AdServerResponse response;    

        public AdConfig(AdServerResponse response) {
            this.response = response;
        }

        public String getAlignment() {
            return alignment;
        }

        public String getBannersize() {
            return bannersize;
        }

        public AdCloseType getClose() {
            return close;
        }

        public String getPosition() {
            return position;
        }

        public String getPublisherid() {
            return publisherid;
        }

        public AdSize getSize() {
            return size;
        }

        public void setAlignment(String alignment) {
            this.alignment = alignment;
        }

        public void setBannersize(String bannersize) {
            this.bannersize = bannersize;
        }

        public void setClose(AdCloseType close) {
            this.close = close;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setPublisherid(String publisherid) {
            this.publisherid = publisherid;
        }

        public void setSize(AdSize size) {
            this.size = size;
        }


    }

    /**
     * Dimensions and scale as Floats. No unit or range is enforced, so zero, negative or null
     * values pass through unchanged.
     */
    public static class AdSize
    {
        Float height;
        Float scale;
        Float width;

        final AdServerResponse response;    

        public AdSize(AdServerResponse response) {
            this.response = response;
        }

        public Float getHeight() {
            return height;
        }

        public Float getScale() {
            return scale;
        }

        public Float getWidth() {
            return width;
        }

        public void setHeight(Float height) {
            this.height = height;
        }

        public void setScale(Float scale) {
            this.scale = scale;
        }

        public void setWidth(Float width) {
            this.width = width;
        }


    }

    //-----------------------------------------------------------------------------
    //  Data classes struct from adServerRespose
    //

    static class JSONResponseAdServer
    {
        String ad;
        /**
         * Holds the AdConfig whose close and size parts complete the reply.
         */
        AdConfig config;
        String status;
        String type;

        public String getAd() {
            return ad;
        }

        public AdConfig getConfig() {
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

        public void setConfig(AdConfig config) {
            this.config = config;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Click and impression strings for the ad, kept as given; nothing here validates or uses them.
     */
    public static class Track {

        final AdServerResponse response;
        String click;
        String impression;

        public Track(AdServerResponse response) {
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
}
