// Stand-in for the colour-picker library's dialog builder (shrunk name), written from its caller:
// a support AlertDialog.Builder a whose view b_4 holds the picker view c and the parts the caller
// adds; h, i, j, k switch on the lightness slider, alpha slider, hex edit and preview.
package b.d.a.j;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

public class c_2 {

    public AlertDialog.Builder a;
    public LinearLayout b_4;
    public b.d.a.c_2 c;
    public b.d.a.l.c_2 d;
    public b.d.a.l.b_2 e;
    public EditText f_2;
    public LinearLayout g;
    public boolean h = true;
    public boolean i = true;
    public boolean j = false;
    public boolean k = false;
    public int l = 1;
    public Integer[] n = new Integer[]{null};

    public c_2(Context context) {
        a = new AlertDialog.Builder(context);
        b_4 = new LinearLayout(context);
        b_4.setOrientation(LinearLayout.VERTICAL);
        c = new b.d.a.c_2(context);
        b_4.addView(c, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        a.setView(b_4);
    }

    /** The colour at the last slot set, white when none is. */
    public int a(Integer[] colors) {
        Integer color = colors[b(colors)];
        return color == null ? Color.WHITE : color;
    }

    /** Index of the last slot set, 0 when none is. */
    public Integer b(Integer[] colors) {
        int last = 0;
        for (int index = 0; index < colors.length; index++) {
            if (colors[index] != null) {
                last = index;
            }
        }
        return last;
    }

    public static int a(Context context, int dimen) {
        return context.getResources().getDimensionPixelSize(dimen);
    }
}
