package com.brilelin.apps.SimpleDoodle;

import android.content.Context;
import android.util.AttributeSet;

import c.a.a.a_2;
import c.a.a.d.c_2;

import java.util.ArrayList;

/**
 * Mirrors every stroke added through b into its own lists to keep undo/redo history and remember
 * the last saved point.
 */
public class DrawableViewWrapper extends a_2 {

    public ArrayList<c_2> strokes = new ArrayList<>();
    public ArrayList<c_2> undoneStrokes = new ArrayList<>();
    public boolean redoing = false;
    public int savedStrokeCount = 0;
    public int savedUndoneCount = 0;

    public DrawableViewWrapper(Context context) {
        super(context);
    }

    public DrawableViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void b(c_2 stroke) {
        super.b(stroke);
        strokes.add(stroke);
        if (!redoing) {
            undoneStrokes.clear();
        }
    }

    /**
     * The saved state is recorded as the two list sizes at the last markSaved call.
     */
    public boolean isAtSavedState() {
        return strokes.size() == savedStrokeCount && undoneStrokes.size() == savedUndoneCount;
    }

    public boolean hasStrokes() {
        return strokes.size() > 0;
    }

    /**
     * The own list and the inherited list b are trimmed separately, each with its own emptiness
     * check. Undo on an empty canvas is a no-op.
     */
    public void undo() {
        if (strokes.size() > 0) {
            int idx = strokes.size() - 1;
            redoing = false;
            undoneStrokes.add(strokes.get(idx));
            strokes.remove(idx);
        }
        if (this.b.size() > 0) {
            b.remove(b.size() - 1);
            invalidate();
        }
    }

    /**
     * The redoing flag is set before calling b so the override keeps undoneStrokes. The entry is
     * removed only after b has re-added the stroke to both lists.
     */
    public void redo() {
        if (undoneStrokes.size() > 0) {
            int idx = undoneStrokes.size() - 1;
            redoing = true;
            b(undoneStrokes.get(idx));
            undoneStrokes.remove(idx);
            invalidate();
        }
    }

    public void markSaved() {
        savedStrokeCount = strokes.size();
        savedUndoneCount = undoneStrokes.size();
    }
}
