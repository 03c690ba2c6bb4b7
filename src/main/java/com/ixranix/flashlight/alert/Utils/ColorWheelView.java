/*
 * Color picker that keeps one HSV triple and draws it as a hue and saturation disk inside a split
 * ring. onSizeChanged derives every radius from the width and prebuilds the disk bitmap and the
 * half-ring paths, so it must run before onDraw. Touches in the disk set hue and saturation, and
 * touches on the right half of the ring set brightness; each then calls invalidate. onDraw
 * repaints everything from hsv, which is saved in a Bundle across state restores.
 */
package com.ixranix.flashlight.alert.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheelView extends View {

    private final int ringGapPercent = 2;
    private final int paddingPercent = 5;
    private final int ringWidthPercent = 10;
    private final int markerPercent = 4;

    private int ringGap;
    private int padding;
    private int markerRadius;
    private int ringWidth;
    private int outerRadius;
    private int innerRadius;
    private int hueRadius;

    private Paint huePaint;
    private Paint saturationPaint;
    private Paint centerPaint;
    private Paint circlePaint;
    private Paint indicatorPaint;
    private Paint markerPaint;

    private Matrix rotationMatrix;

    private RectF outerRect;
    private RectF innerRect;
    private RectF selectorRect;

    private Path leftHalfPath;
    private Path rightHalfPath;
    private Path markerPath;

    private Bitmap hueBitmap;
    /**
     * Hue in degrees, saturation and value in 0..1, starting as white (no saturation, full
     * brightness); written by touches, setColor and restore, read by onDraw and getColor.
     */
    private float[] hsv = {0f, 0f, 1f};

    public ColorWheelView(Context context) {
        super(context);
        initPaints();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        canvas.drawBitmap(hueBitmap, cx - hueRadius, cy - hueRadius, null);

        centerPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(leftHalfPath, centerPaint);

        float[] hsv2 = new float[3];
        hsv2[0] = hsv[0];
        hsv2[1] = hsv[1];
        hsv2[2] = 1f;

        // The stops are black, the selected hue and saturation at full brightness, then white;
        // after the 270 degree rotation the right half runs from black at the top to full
        // brightness at the bottom, matching the touch mapping for value.
        SweepGradient shader = new SweepGradient(cx, cy,
                new int[] {
                    Color.BLACK,
                    Color.HSVToColor(hsv2),
                    Color.WHITE
                }, null);

        shader.setLocalMatrix(rotationMatrix);
        saturationPaint.setShader(shader);
        canvas.drawPath(rightHalfPath, saturationPaint);

        double hueAngle = (float) Math.toRadians(hsv[0]);

        // Inverse of the touch mapping: hue = atan2(y, x) + 180, so negating cos and sin returns
        // the touch direction. Example: a touch at (R/2, 0) gives hue 180 and saturation 0.5, and
        // xPos = -cos(180°) * 0.5 * R = R/2.
        int xPos = (int) (-Math.cos(hueAngle) * hsv[1] * hueRadius);
        int yPos = (int) (-Math.sin(hueAngle) * hsv[1] * hueRadius);

        float size = hueRadius * 0.075f;
        float offset = size / 2f;

        float left = (int) (xPos + cx - offset);
        float top = (int) (yPos + cy - offset);

        selectorRect.set(left, top, left + size, top + size);
        canvas.drawOval(selectorRect, circlePaint);

        float x, y;

        // The line is drawn in the gray opposite to the brightness, light over the dark end of the
        // ring and dark over the bright end, so it contrasts with the ring beneath it.
        indicatorPaint.setColor(Color.HSVToColor(
                new float[] {0f, 0f, 1f - hsv[2]}));

        // Value 0 maps to -PI/2 (straight up on screen), 0.5 to the right and 1 to straight down,
        // the same angles the touch handler reads back.
        double valueAngle = Math.PI * (hsv[2] - 0.5f);
        x = (float) Math.cos(valueAngle);
        y = (float) Math.sin(valueAngle);
        canvas.drawLine((innerRadius * x) + cx, (innerRadius * y) + cy, (outerRadius * x) + cx, (outerRadius * y) + cy, indicatorPaint);

        if (markerRadius > 0) {
            drawMarker(canvas);
        }
    }

    /**
     * Draws a small triangle pointing inward at the value angle: its tip lies on the outer ring
     * edge and its base sits markerRadius further out, spread by PI/96 on each side. It is filled
     * with the current color, then outlined in black with the same paint.
     */
    private void drawMarker(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        double angle = (Math.PI * (hsv[2] - 0.5f));

        final double angle1 = angle + (Math.PI / 96);
        final double angle2 = angle - (Math.PI / 96);

        final double ax = Math.cos(angle) * outerRadius;
        final double ay = Math.sin(angle) * outerRadius;

        final double bx = Math.cos(angle1) * (outerRadius + markerRadius);
        final double by = Math.sin(angle1) * (outerRadius + markerRadius);

        final double cx1 = Math.cos(angle2) * (outerRadius + markerRadius);
        final double cy1 = Math.sin(angle2) * (outerRadius + markerRadius);

        markerPath.reset();
        markerPath.moveTo((float) ax + cx, (float) ay + cy);
        markerPath.lineTo((float) bx + cx, (float) by + cy);
        markerPath.lineTo((float) cx1 + cx, (float) cy1 + cy);
        markerPath.lineTo((float) ax + cx, (float) ay + cy);

        markerPaint.setColor(Color.HSVToColor(hsv));
        markerPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(markerPath, markerPaint);

        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setColor(Color.BLACK);
        canvas.drawPath(markerPath, markerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // find dimensions with minimum
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Replaces the array with the one saved under "color"; the parent's own state is
            // restored from the entry under "super".
            hsv = bundle.getFloatArray("color");

            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());

        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        int cx = w / 2;
        int cy = h / 2;
        padding = w * paddingPercent / 100;
        ringGap = w * ringGapPercent / 100;
        markerRadius = w * markerPercent / 100;
        ringWidth = w * ringWidthPercent / 100;

        // Example for w = 400: padding 20, ringGap 8, markerRadius 16 and ringWidth 40, so
        // outerRadius = 200 - 8 - 16 = 176, innerRadius 136 and hueRadius 116; the gap and marker
        // space keep the marker inside the view.
        outerRadius = cx - ringGap - markerRadius;
        innerRadius = outerRadius - ringWidth;
        hueRadius = innerRadius - padding;

        outerRect.set(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
        innerRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);

        // Must come after hueRadius is set, since createHueBitmap reads that field for its
        // gradient radius and circle.
        hueBitmap = createHueBitmap(hueRadius * 2, hueRadius * 2);

        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270f, cx, cy);

        // Each half is the outer arc followed by the inner arc in the opposite direction, and the
        // arcTo connecting lines close it into a half annulus. The paths are reset first, so a new
        // size replaces the old arcs.
        leftHalfPath.reset();
        rightHalfPath.reset();
        leftHalfPath.arcTo(outerRect, 270f, -180f);
        leftHalfPath.arcTo(innerRect, 90f, 180f);

        rightHalfPath.arcTo(outerRect, 270f, 180f);
        rightHalfPath.arcTo(innerRect, 90f, -180f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int i = event.getAction();
        if (i == MotionEvent.ACTION_DOWN || i == MotionEvent.ACTION_MOVE) {

            int x = (int) event.getX() - getWidth() / 2;
            int y = (int) event.getY() - getHeight() / 2;

            double distance = Math.sqrt(x * x + y * y);

            // Inside the disk, hue comes from the touch angle shifted by 180 degrees, matching the
            // bitmap whose first stop (hue 180) sits at 3 o'clock; saturation is the distance as a
            // fraction of the radius.
            if (distance <= hueRadius) {
                hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180);
                hsv[1] = Math.max(0f, Math.min(1f, (float) (distance / hueRadius)));

                invalidate();
            } else if (x >= 0 && distance >= innerRadius) {
                // right half of the view: brightness ring
                hsv[2] = (float) Math.max(0, Math.min(1, (float) (Math.atan2(y, x) / Math.PI + 0.5)));

                // Example for the ring: a touch straight right (y = 0) gives atan2 0 and value
                // 0.5, straight up gives -PI/2 and value 0, and straight down gives value 1.
                invalidate();
            }

            // Down and move events are consumed even in the gap or on the left half, where nothing
            // changes; other actions go to the default handling.
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Converts into the existing array; nothing is redrawn here, so the new color shows on the
     * next draw.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setARGB(128, 0, 0, 0);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2);

        markerPaint = new Paint();

        huePaint = new Paint();
        huePaint.setAntiAlias(true);
        huePaint.setDither(true);

        saturationPaint = new Paint();
        saturationPaint.setAntiAlias(true);
        saturationPaint.setDither(true);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);

        leftHalfPath = new Path();
        rightHalfPath = new Path();
        markerPath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();
        selectorRect = new RectF();
    }

    private Bitmap createHueBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int[] hue = new int[13];

        float[] hsv1 = {0f, 1f, 1f};

        for (int h = 0; h < 13; h++) {
            // Thirteen stops 30 degrees apart from hue 180, so the sweep, which starts at 3
            // o'clock, matches the touch mapping; the last stop repeats the first to close the
            // circle.
            hsv1[0] = (180 + (h * 30)) % 360;
            hue[h] = Color.HSVToColor(hsv1);
        }

        hue[12] = hue[0];

        final int cx = width / 2;
        final int cy = height / 2;

        final Shader s1 = new SweepGradient(cx, cy, hue, null);
        // White at the center fading to transparent at hueRadius; drawn over the hue sweep, it
        // lowers saturation toward the center.
        final Shader s2 = new RadialGradient(cx, cy, hueRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        final ComposeShader shader = new ComposeShader(s1, s2, PorterDuff.Mode.SRC_OVER);

        huePaint.setShader(shader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, hueRadius, huePaint);

        return bitmap;
    }
}
