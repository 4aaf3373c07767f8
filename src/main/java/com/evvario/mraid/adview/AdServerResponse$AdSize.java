package com.evvario.mraid.adview;

/**
 * Width, height and scale as boxed floats. Each is null until set, so unboxing an unset one
 * throws.
 */
public class AdServerResponse$AdSize
{
    Float height;
    Float scale;
    Float width;
    
    final AdServerResponse response;    
    
    public AdServerResponse$AdSize(AdServerResponse response) {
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
