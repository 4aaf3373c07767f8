package com.evvario.mraid.adview;

//-----------------------------------------------------------------------------
//  Class for overly view propreties
//

public class AdView$OverlayConfig
{
    String alignment;
    String position;
    Float width;
    Float height;
    /**
     * Owning view, fixed at construction.
     */
    final AdView view;
    
    /**
     * Defaults are centred at the top with zero width and height. These match the 0 size that
     * AdView reports when no config exists.
     */
    public AdView$OverlayConfig(AdView view) {
        this.view = view;
        this.alignment = "center";
        this.position = "top";
        this.width = 0f;
        this.height = 0f;
    }

    public String getAlignment() {
        return alignment;
    }

    public Float getHeight() {
        return height;
    }

    public String getPosition() {
        return position;
    }

    public Float getWidth() {
        return width;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    
}
