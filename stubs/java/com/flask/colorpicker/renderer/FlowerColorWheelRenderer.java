// Stand-in for the colour-picker library's flower wheel renderer: rings of dots,
// hue by angle and saturation by ring, drawn at the picker's lightness.
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class FlowerColorWheelRenderer {

    /** Each dot: x, y, radius, hue, saturation. */
    public final List<float[]> dots = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Lays density rings of dots out over a wheel that fills width x height. */
    public void layout(int width, int height, int density) {
        dots.clear();
        float step = Math.min(width, height) / 2f / density;
        for (int ring = 0; ring < density; ring++) {
            float saturation = density > 1 ? ring / (density - 1f) : 0f;
            int count = Math.max(1, (int) Math.round(2 * Math.PI * ring));
            for (int index = 0; index < count; index++) {
                float hue = 360f * index / count;
                double angle = Math.toRadians(hue);
                dots.add(new float[]{width / 2f + (float) Math.cos(angle) * ring * step,
                        height / 2f - (float) Math.sin(angle) * ring * step,
                        step * (0.25f + 0.2f * saturation), hue, saturation});
            }
        }
    }

    public void draw(Canvas canvas, float lightness) {
        for (float[] dot : dots) {
            paint.setColor(Color.HSVToColor(new float[]{dot[3], dot[4], lightness}));
            canvas.drawCircle(dot[0], dot[1], dot[2], paint);
        }
    }

    /** The dot nearest to x, y, or null before layout. */
    public float[] nearest(float x, float y) {
        float[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (float[] dot : dots) {
            double distance = Math.hypot(dot[0] - x, dot[1] - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = dot;
            }
        }
        return best;
    }
}
