/*
 * Radio button that, when its useMaterialThemeColors attribute is set, tints its button with
 * colors taken from the current theme instead of the platform tint. The constructor only reads the
 * flag. The tint is applied in onAttachedToWindow, and only when no button tint list is already
 * set. The theme-based list is built once, cached in themeTintList, and holds one color for each
 * enabled and checked combination in checkedStates.
 */
package material.widget.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;

public class MaterialRadioButton extends AppCompatRadioButton {

    public static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

    /**
     * Row order matters: ColorStateList picks the first row that matches the view's state, and
     * getMaterialThemeColorsTintList assigns colors by row index. A negated attribute means that
     * state must be absent.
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
        // The context is wrapped with createThemedContext before it reaches the superclass.
        // defStyleRes is the style used when neither the theme attribute nor the XML supplies one.
        super(ThemeEnforcement.createThemedContext(context, attrs, R.attr.radioButtonStyle, defStyleRes), attrs, R.attr.radioButtonStyle);

        // Load the styled attribute values
        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        getContext(),
                        attrs,
                        R.styleable.MaterialRadioButton,
                        R.attr.radioButtonStyle,
                        defStyleRes);

        // Load the MaterialRadioButton attrs
        useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

        // The TypedArray is returned to the pool here, so it must not be read after this line.
        attributes.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the flag read in the constructor at attach time, but only when no button tint
        // list is set, so an existing value is kept.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * If set to {@code true}, use Material theme attributes for button colors. This overrides the
     * native button tint colors.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        // Passing null clears the button tint, so turning the flag off removes the theme colors.
        CompoundButtonCompat.setButtonTintList(this,
                useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Once built, the cached list is reused, so theme colors are read only on the first call.
        if (themeTintList != null) {
            return themeTintList;
        }
        int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
        int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
        int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

        int[][] states = checkedStates;
        int[] colors = new int[states.length];
        // Each layer call blends the second color over colorSurface at the given opacity. Index 0
        // (enabled, checked) uses the full activated color, index 1 (enabled, unchecked) uses
        // colorOnSurface at 54%, and indexes 2 and 3 (disabled) use it at 38%.
        colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0F);
        colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54F);
        colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
        colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
        themeTintList = new ColorStateList(states, colors);

        return themeTintList;
    }
}
