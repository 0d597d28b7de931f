// Stand-in for the colour-picker library's OK button listener (shrunk name): hands the picked
// colour to the OK listener.
package b.d.a.j;

import android.content.DialogInterface;

public class b_2 implements DialogInterface.OnClickListener {

    public final c_2 a;
    public final a_2 b;

    public b_2(c_2 builder, a_2 listener) {
        a = builder;
        b = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        b.a(dialog, a.c.getSelectedColor(), a.c.getAllColors());
    }
}
