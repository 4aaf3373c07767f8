package material.widget.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import b.b.p.r;

import c.b.a.a.b_2;
import c.b.a.a.j;
import c.b.a.a.k;
import c.b.a.a.y.h;

public class MaterialRadioButton extends r {

    public static final int defStyleRes = j.Widget_MaterialComponents_CompoundButton_RadioButton;

    /**
     * Row order is fixed: each row's index matches the colors index built in
     * getMaterialThemeColorsTintList, so reordering rows changes which color goes with which
     * state.
     */
    public static final int[][] checkedStates = new int[][]{
            new int[]{
                    android.R.attr.state_enabled, // enabled
                    android.R.attr.state_checked // checked
            },
            new int[]{
                    android.R.attr.state_enabled, // enabled
                    -android.R.attr.state_checked // unchecked
            },
            new int[]{
                    -android.R.attr.state_enabled, // disabled
                    android.R.attr.state_checked // checked
            },
            new int[]{
                    -android.R.attr.state_enabled, // disabled
                    -android.R.attr.state_checked // unchecked
            }
    };

    public boolean useMaterialThemeColors;
    public ColorStateList themeTintList;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The same style attribute and default style resource are used again when reading
        // attributes below, so both resolve from one source.
        super(h.b(context, attrs, b_2.radioButtonStyle, defStyleRes), attrs, b_2.radioButtonStyle);

        // Load the styled attribute values
        TypedArray attributes =
                h.b(
                        getContext(),
                        attrs,
                        k.MaterialRadioButton,
                        b_2.radioButtonStyle,
                        defStyleRes);

        // Load the MaterialRadioButton attrs
        useMaterialThemeColors = attributes.getBoolean(k.MaterialRadioButton_useMaterialThemeColors, false);

        // Recycled once the flag is read; the TypedArray must not be used after this.
        attributes.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the flag read in the constructor at attach time, but only when b.b.k.r.b(this)
        // returns null, so an existing value is kept.
        if (useMaterialThemeColors && b.b.k.r.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * If set to {@code true}, use Material theme attributes for button colors. This overrides the
     * native button tint colors.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        // Turning the flag off passes null rather than the cached list.
        b.b.k.r.a(this,
                useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    /**
     * Built once and cached in themeTintList, so theme attributes are read only on the first call.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeTintList != null) {
            return themeTintList;
        }
        int colorControlActivated = b.b.k.r.a((View) this, b_2.colorControlActivated);
        int colorOnSurface = b.b.k.r.a((View) this, b_2.colorOnSurface);
        int colorSurface = b.b.k.r.a((View) this, b_2.colorSurface);

        int[][] states = checkedStates;
        // Sized from states so there is exactly one color per state row; ColorStateList expects
        // both arrays to be the same length.
        int[] colors = new int[states.length];
        // Index i pairs with checkedStates[i]: checked-enabled uses colorControlActivated at 1.0,
        // unchecked-enabled colorOnSurface at 0.54, and both disabled rows share 0.38, so disabled
        // looks the same whether checked or not.
        colors[0] = b.b.k.r.a(colorSurface, colorControlActivated, 1.0F);
        colors[1] = b.b.k.r.a(colorSurface, colorOnSurface, 0.54F);
        colors[2] = b.b.k.r.a(colorSurface, colorOnSurface, 0.38F);
        colors[3] = b.b.k.r.a(colorSurface, colorOnSurface, 0.38F);
        themeTintList = new ColorStateList(states, colors);

        return themeTintList;
    }
}
