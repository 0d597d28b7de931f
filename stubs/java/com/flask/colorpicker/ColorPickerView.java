// Stand-in for the colour-picker library's picker view, written from its caller:
// a wheel drawn by its renderer at its density; a touch selects the colour under the finger, the
// sliders set lightness and alpha, and the edit and preview follow where they are set.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flask.colorpicker.renderer.FlowerColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WheelType { FLOWER }

    private FlowerColorWheelRenderer renderer;
    private int density = 10;
    private float hue;
    private float saturation;
    private float lightness = 1f;
    private float alpha = 1f;
    private float[] selectedDot;
    private Integer[] colors = new Integer[]{null};
    private int index;
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private EditText colorEdit;
    private LinearLayout preview;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
    }

    public void setRenderer(FlowerColorWheelRenderer renderer) {
        this.renderer = renderer;
        layoutWheel();
    }

    public void setDensity(int density) {
        this.density = density;
        layoutWheel();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    /** Starts on the colour at selectedIndex of colors. */
    public void setInitialColors(Integer[] colors, int selectedIndex) {
        this.colors = colors;
        index = selectedIndex;
        Integer color = colors[selectedIndex];
        if (color != null) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hue = hsv[0];
            saturation = hsv[1];
            lightness = hsv[2];
            alpha = Color.alpha(color) / 255f;
        }
        update();
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        slider.picker = this;
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        slider.picker = this;
    }

    /**
     * This only writes the hex string into the edit and never reads it back, unlike the library,
     * which also watches the edit so that a typed colour moves the picker.
     */
    public void setColorEdit(EditText edit) {
        colorEdit = edit;
        edit.setVisibility(View.VISIBLE);
        update();
    }

    public void setColorPreview(LinearLayout preview, Integer selectedIndex) {
        this.preview = preview;
        index = selectedIndex;
        update();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(Math.round(alpha * 255), new float[]{hue, saturation, lightness});
    }

    public Integer[] getAllColors() {
        return colors;
    }

    public void setLightness(float value) {
        lightness = value;
        update();
    }

    public void setAlphaValue(float value) {
        alpha = value;
        update();
    }

    private void layoutWheel() {
        if (renderer != null && getWidth() > 0) {
            renderer.layout(getWidth(), getHeight(), density);
            invalidate();
        }
    }

    private void update() {
        int color = getSelectedColor();
        colors[index] = color;
        if (lightnessSlider != null) {
            lightnessSlider.setColor(color);
        }
        if (alphaSlider != null) {
            alphaSlider.setColor(color);
        }
        if (colorEdit != null) {
            colorEdit.setText(Utils.getHexString(color, alphaSlider != null));
        }
        if (preview != null && index < preview.getChildCount()) {
            ViewGroup slot = (ViewGroup) preview.getChildAt(index);
            ((ImageView) slot.getChildAt(0)).setImageDrawable(new ColorDrawable(color));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        layoutWheel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer == null) {
            return;
        }
        renderer.draw(canvas, lightness);
        if (selectedDot != null) {
            ringPaint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(selectedDot[0], selectedDot[1], selectedDot[2] + 4, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] dot = renderer == null ? null : renderer.nearest(event.getX(), event.getY());
        if (dot != null) {
            selectedDot = dot;
            hue = dot[3];
            saturation = dot[4];
            update();
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                for (OnColorSelectedListener listener : listeners) {
                    listener.onColorSelected(getSelectedColor());
                }
            }
        }
        return true;
    }
}
