/*
 * Touch events build strokes into the strokes list and invalidate the view. onDraw repaints the
 * whole list on a white background each time, in the order the strokes were made. One Paint is
 * shared by all strokes and reconfigured for each one. init must run before drawing: until then
 * color is 0 (transparent), brushSize is 0 and the paint fills instead of stroking.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.signature;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing surface of SignatureActivity. Every touch stroke becomes a Stroke that keeps the colour,
 * brush size and mode that were current when it started, so later changes only affect later
 * strokes.
 */
public class DrawView extends View {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_BLUR = 1;
    public static final int MODE_EMBOSS = 2;

    public static class Stroke {
        public Path path = new Path();
        public int color;
        public int size;
        public int mode;
    }

    /**
     * Drawing order: later strokes paint over earlier ones.
     */
    public ArrayList<Stroke> strokes = new ArrayList<>();
    public Paint paint = new Paint();
    public MaskFilter blurFilter;
    public MaskFilter embossFilter;
    public int color;
    public int brushSize;
    public int mode;
    /**
     * The stroke the current gesture is extending; lastX and lastY hold its last touch point.
     */
    public Stroke currentStroke;
    public float lastX;
    public float lastY;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Sets up the paint and the defaults: black, size 10, normal mode. */
    public void init(DisplayMetrics displayMetrics) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        // The arguments are light direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5.
        embossFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
        color = Color.BLACK;
        brushSize = 10;
        mode = MODE_NORMAL;
    }

    /** Normal mode. */
    public void normal() {
        // Mode changes affect only strokes started afterwards, so no redraw is needed; the same
        // holds for setColor and setBrushSize.
        mode = MODE_NORMAL;
    }

    /** Blur mode. */
    public void blur() {
        mode = MODE_BLUR;
    }

    /** Emboss mode. */
    public void emboss() {
        mode = MODE_EMBOSS;
    }

    /** Clears every stroke. */
    public void clear() {
        strokes.clear();
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBrushSize(int size) {
        this.brushSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        for (Stroke stroke : strokes) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.size);
            if (stroke.mode == MODE_BLUR) {
                paint.setMaskFilter(blurFilter);
            } else if (stroke.mode == MODE_EMBOSS) {
                paint.setMaskFilter(embossFilter);
            } else {
                // The shared paint keeps its last filter, so normal strokes must clear it or they
                // would inherit the previous stroke's blur or emboss.
                paint.setMaskFilter(null);
            }
            canvas.drawPath(stroke.path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke();
                currentStroke.color = color;
                currentStroke.size = brushSize;
                currentStroke.mode = mode;
                currentStroke.path.moveTo(x, y);
                // Added at once, so the stroke is visible while it is still being drawn.
                strokes.add(currentStroke);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move curves through the previous point to the midpoint between it and the
                // new point, which smooths the line; from (10,10) to (20,30) the segment ends at
                // (15,20).
                currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke exactly at the lift point, past the last midpoint.
                currentStroke.path.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel, are not consumed and do not redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
