/*
 * Makes an ImageView that clips its content to a rounded rectangle, paints a solid fill behind the
 * image and draws an outline stroke on top. Radius, stroke width and colors start from
 * density-scaled defaults. The two- and three-argument constructors then override them from
 * attributes read without a namespace, and setters can change them later and invalidate the view.
 * On each draw the view clips with the shared corner-radius array, fills, lets ImageView draw,
 * then strokes a path from getRoundedRectPath inset by half the stroke width.
 */
package com.core.adnsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.DimensionUtils;

class RoundedCornerImageView extends ImageView {
    private float strokeWidth;
    private int strokeColor;
    private int solidColor;
    private float radius;
    /**
     * Holds eight values, an x and y radius for each of the four corners, in the layout
     * Path.addRoundRect expects; setClipRadius keeps every entry equal to radius.
     */
    private final float[] cornerRadii = new float[8];
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    /**
     * Reused by getRoundedRectPath on every call, so each call overwrites the path returned by the
     * one before.
     */
    Path roundedRectPath = new Path();
    RectF fillRect = new RectF();
    Paint fillPaint = new Paint();
    Paint strokePaint = new Paint();

    @Override
    protected void onMeasure(int widthMeasureSpec,  int heightMeasureSpec) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec);

        // These are the sizes ImageView just measured; the checks below only decide how the
        // parent's spec limits them.
        int preferredWidth = getMeasuredWidth();
        int preferredHeight = getMeasuredHeight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if(widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if(widthMode == MeasureSpec.AT_MOST) {
            // AT_MOST caps the preferred size, e.g. preferred 300 with a limit of 200 gives 200,
            // while a preferred 150 stays 150.
            width = Math.min(preferredWidth, widthSize);
        } else {
            width = preferredWidth;
        }
        
        if(heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if(heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(preferredHeight, heightSize);
        } else {
            height = preferredHeight;
        }
        
        setMeasuredDimension(width, height);
    }

    public RoundedCornerImageView(Context context) {
        super(context);
        initDefaults();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        readAttributes(context, attrs);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
        readAttributes(context, attrs);
    }
    
    private void initDefaults() {
        // Only on versions from Honeycomb up to but not including Jelly Bean is the view forced
        // into a software layer; other versions keep the default layer type.
        if(VersionUtils.hasHoneycomb() && !VersionUtils.hasJellyBean())
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        // The cast truncates density, so 1.5 becomes 1 and 2.75 becomes 2; at density 3 the
        // defaults are a 3 px stroke and a 24 px radius.
        int density = (int) getContext().getResources().getDisplayMetrics().density;      
        strokeWidth = (float)(1 * density);
        strokeColor = Color.TRANSPARENT;
        solidColor = Color.TRANSPARENT;
        radius = (float)(8 * density);

        setClipRadius(radius);
    }

    /**
     * A resource reference wins, since getAttributeResourceValue returns the default 0 when the
     * attribute is not a reference. Otherwise the raw string is parsed with defValue as the
     * fallback, and an absent attribute yields defValue.
     */
    private float readDimension(Context context, AttributeSet attrs, String name, float defValue) {
        int id = attrs.getAttributeResourceValue(null, name, 0);
        if(id > 0) {
            return context.getResources().getDimension(id);
        } else {
            String value = attrs.getAttributeValue(null, name);
            if(value != null)
                return DimensionUtils.parseDimension(context, value, defValue);
            else
                return defValue;    
        }        
    }
    
    /**
     * Same order as readDimension, but a literal string goes to Color.parseColor, which throws
     * IllegalArgumentException on an unrecognised value.
     */
    private int readColor(Context context, AttributeSet attrs, String name, int defValue) {
        int id = attrs.getAttributeResourceValue(null, name, 0);        
        if(id > 0) {
            return context.getResources().getColor(id);
        } else {
            String value = attrs.getAttributeValue(null, name);
            if(value != null)
                return Color.parseColor(value);
            else
                return defValue;
        }
    }
    
    /**
     * Runs after initDefaults, so any attribute present replaces its default, and the corner array
     * is resynced to the new radius.
     */
    private void readAttributes(Context context, AttributeSet attrs) {    
        int density = (int) getContext().getResources().getDisplayMetrics().density;        
        
        strokeWidth = readDimension(context, attrs, "strokeWidth", 1 * density);
        strokeColor = readColor(context, attrs, "strokeColor", Color.TRANSPARENT);
        solidColor =  readColor(context, attrs, "solidColor", Color.TRANSPARENT);
        radius =  readDimension(context, attrs, "radius", 8 * density);
        setClipRadius(radius);
    }

    public void setStrokeWidth(float width) {
        int density = (int) getContext().getResources().getDisplayMetrics().density;        
        // Takes the width in density units and scales it by the truncated density, unlike XML
        // dimensions, which arrive already in pixels. Changes smaller than the tolerance skip the
        // redraw.
        float newWidth = width * density;        
        if(Math.abs(strokeWidth - newWidth) > 0.000001f) {
            strokeWidth = newWidth;
            invalidate();
        }        
    }

    public void setStrokeColor(int strokeColor) {
        if(this.strokeColor != strokeColor) {
            this.strokeColor = strokeColor;
            invalidate();
        }
    }

    public void setSolidColor(int solidColor) {
        if(this.solidColor != solidColor) {
            this.solidColor = solidColor;
            invalidate();
        }
    }

    public void setRadius(float r) {
        int density = (int) getContext().getResources().getDisplayMetrics().density;        
        float newRadius = r * density;

        // Besides the redraw, the corner array must be refreshed, or the clip would keep the old
        // radius while the fill and stroke use the new one.
        if(Math.abs(radius - newRadius) > 0.000001f) {
            radius = newRadius;
            setClipRadius(radius);
            invalidate();
        }
    }

    private void setClipRadius(float r) {
        cornerRadii[0] = r; cornerRadii[1] = r;
        cornerRadii[2] = r; cornerRadii[3] = r;
        cornerRadii[4] = r; cornerRadii[5] = r;
        cornerRadii[6] = r; cornerRadii[7] = r;
    }
    
    @Override
    public void draw(Canvas canvas) {        
        // The clip is rebuilt from the current size on every draw, so it follows any resize.
        clipRect.set(0f, 0f, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        
        fillPaint.reset();
        fillPaint.setColor(solidColor);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        fillRect.set(0f, 0f, getWidth(), getHeight());		
		fillPaint.setAntiAlias(true);
		// The fill is drawn before super.draw so the image paints over it; the default transparent
		// color leaves nothing visible.
		canvas.drawRoundRect(fillRect, radius, radius, fillPaint);
        canvas.translate(0, 0);		
        super.draw(canvas);

        strokePaint.reset();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);      

        // A stroke is centred on its path, so insetting by half its width keeps the whole line
        // inside the clip, e.g. a width of 100 with a 4 px stroke gives left 2 and right 98.
        float left = 0 + strokeWidth / 2;
        float top = 0 + strokeWidth / 2;
        float right = getWidth() - strokeWidth / 2;
        float bottom = getHeight() - strokeWidth / 2;

        Path path = getRoundedRectPath(left, top, right, bottom, radius, radius,  true, true, true, true);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Builds a closed outline counterclockwise, starting on the right edge just below the
     * top-right corner. Each flag picks either a quadratic curve whose control point is the
     * corner, or a square corner made of two line segments.
     */
    public Path getRoundedRectPath(float left, float top, float right, float bottom,
            float rx, float ry,
            boolean tl, boolean tr, boolean br, boolean bl) {

        Path p = roundedRectPath;

        p.reset();

        float w,h;

        // Negative radii become 0, and radii above half the side are capped, so the straight edges
        // are never negative when right is at least left, e.g. w 40 with rx 30 gives rx 20 and a
        // straight top of 0.
        if(rx < 0) rx = 0;
        if(ry < 0) ry = 0;
        w = right-left;
        h = bottom-top;
        if(rx > w/2) rx = w/2;
        if(ry > h/2) ry = h/2;
        float widthMinusCorners = (w - (2 * rx));
        float heightMinusCorners = (h - (2 * ry));

        p.moveTo(right, top + ry);
        if(tr)
            p.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        else{
            p.rLineTo(0, -ry);
            p.rLineTo(-rx,0);
        }
        p.rLineTo(-widthMinusCorners, 0);
        if(tl)
            p.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        else{
            p.rLineTo(-rx, 0);
            p.rLineTo(0,ry);
        }
        p.rLineTo(0, heightMinusCorners);

        if(bl)
            p.rQuadTo(0, ry, rx, ry);//bottom-left corner    
        else{
            p.rLineTo(0, ry);
            p.rLineTo(rx,0);
        }

        p.rLineTo(widthMinusCorners, 0);
        if(br)
            p.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        else{
            p.rLineTo(rx, 0);
            p.rLineTo(0,-ry);
        }

        // This right-edge segment returns to the starting height, and close joins the last point
        // back to the first.
        p.rLineTo(0, -heightMinusCorners);

        p.close();

        return p;		    		
    }
}
