package com.brilelin.apps.SimpleDoodle;

import android.content.Context;
import android.util.AttributeSet;

import me.panavtec.drawableview.DrawableView;
import me.panavtec.drawableview.draw.SerializablePath;

import java.util.ArrayList;

/**
 * Mirrors every stroke added through onGestureCreated into its own lists to keep undo/redo history and remember
 * the last saved point.
 */
public class DrawableViewWrapper extends DrawableView {

    public ArrayList<SerializablePath> strokes = new ArrayList<>();
    public ArrayList<SerializablePath> undoneStrokes = new ArrayList<>();
    public boolean redoing = false;
    public int savedUndoneCount = 0;
    public ArrayList<SerializablePath> savedStrokes = new ArrayList<>();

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
    public void onGestureCreated(SerializablePath stroke) {
        super.onGestureCreated(stroke);
        strokes.add(stroke);
        if (!redoing) {
            undoneStrokes.clear();
        }
    }

    /**
     * The saved state is recorded as the strokes and the undone list size at the last markSaved call.
     */
    public boolean isAtSavedState() {
        return strokes.equals(savedStrokes) && undoneStrokes.size() == savedUndoneCount;
    }

    public boolean hasStrokes() {
        return strokes.size() > 0;
    }

    /**
     * The own list and the inherited list are trimmed separately, each with its own emptiness
     * check. Undo on an empty canvas is a no-op.
     */
    public void undo() {
        if (strokes.size() > 0) {
            int idx = strokes.size() - 1;
            redoing = false;
            undoneStrokes.add(strokes.get(idx));
            strokes.remove(idx);
        }
        super.undo();
    }

    /**
     * The redoing flag is set before calling onGestureCreated so the override keeps undoneStrokes, and cleared
     * after it so a new stroke drops them. The entry is removed only after onGestureCreated has re-added the
     * stroke to both lists.
     */
    public void redo() {
        if (undoneStrokes.size() > 0) {
            int idx = undoneStrokes.size() - 1;
            redoing = true;
            onGestureCreated(undoneStrokes.get(idx));
            redoing = false;
            undoneStrokes.remove(idx);
            invalidate();
        }
    }

    public void markSaved() {
        savedStrokes = new ArrayList<>(strokes);
        savedUndoneCount = undoneStrokes.size();
    }
}
