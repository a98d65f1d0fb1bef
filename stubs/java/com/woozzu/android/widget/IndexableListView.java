/*
 * Stand-in for woozzu's IndexableListView (com.woozzu.android.widget), which no registry serves:
 * a ListView that, with fast scroll enabled, draws its adapter's sections (a SectionIndexer) in a
 * bar on the right; touching a letter there jumps to that section.
 */
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Fast scroll here only switches a letter bar drawn at the right edge from the adapter's
 * SectionIndexer; a touch there maps y over the height to a clamped section and jumps to it, with
 * no centered letter preview, unlike woozzu's widget.
 */
public class IndexableListView extends ListView {
    private boolean indexBar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexBar = enabled;
        invalidate();
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        return indexBar && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
    }

    private float barWidth() {
        return 20 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        float step = (float) getHeight() / sections.length;
        paint.setTextSize(Math.min(step * 0.8f, barWidth() * 0.7f));
        float x = getWidth() - barWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, step * i + step * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0 && ev.getX() >= getWidth() - barWidth()) {
            int section = (int) (ev.getY() * sections.length / Math.max(1, getHeight()));
            section = Math.max(0, Math.min(sections.length - 1, section));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
