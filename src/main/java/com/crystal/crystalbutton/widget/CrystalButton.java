/*
 * Custom TextView that paints a press effect behind its text and can draw a rounded border, with
 * colors, style and timings read from XML attributes. On touch down it switches to the hover
 * background, starts one effect animator chosen by the style value and fades the text toward its
 * hover color. On touch up or cancel it reverses both with a closing animator that also fades the
 * effect alpha from 100 to 0. The animators only write into shared geometry (boxRect, bubbleRect,
 * alpha) and call invalidate. onDraw reads that geometry to paint the effect, then the border,
 * then the text, while onMeasure and onLayout set the bubble radius, the random bubble centers and
 * the padding those paths depend on.
 */
package com.crystal.crystalbutton.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.crystal.crystalbutton.R;

import java.util.Random;

/**
 * Touch handling and drawing both branch on the same style value, so each style's start method,
 * close method and draw method must stay paired.
 */
public class CrystalButton extends TextView {
    private float cornerRadius;   // if you need round button you must be set this attr [default=0]
    private float borderWith;     // width of the border stroke, no border is drawn when 0 [default=0]
    private int textColor;        // set the text color in normal state
    private int textColorHover;   // set the text color in hover state
    private int backgroundColor;  // set the background color in normal state
    private int backgroundColorHover;  // set the background color in hover state
    private int backgroundRippleColor; // set the background color of ripple effect
    private int borderColor;      // set the color of borders and corners
    private int style;            // set the style of click
    private int startSpeed;       // this speed is for entrance the ripple effect
    private int endSpeed;         // this speed is for leave the ripple effect
    /**
     * Summed intrinsic width of the left and/or right compound drawables, set in
     * setCompoundDrawablesWithIntrinsicBounds and read by onLayout when it centers text and icons.
     */
    private int drawableWidth;
    private int iconPadding;      // set the icon (that used setCompoundDrawablesWithIntrinsicBounds) padding
    private Paint paint;
    /**
     * Reused on each draw as the full-view outline that drawBorder strokes.
     */
    private RectF borderRect;
    /**
     * Edges of the sliding box: each slide animator moves one edge, while the matching draw method
     * pins the other three to the view bounds.
     */
    private BoxRect boxRect;
    /**
     * Center and animated radius of the single touch bubble; its radius is also the radius of
     * every random bubble.
     */
    private BubbleRect bubbleRect;
    /**
     * Fifteen bubble centers, filled with random points in onLayout and again on each
     * RANDOM_BUBBLES touch down.
     */
    private BubbleRect[] randomBubbleRect;
    /**
     * Radius every bubble grows to, the larger of the measured width and height.
     */
    private float bubbleRadius;
    /**
     * Scratch rect that receives the text bounds during onLayout.
     */
    private Rect bounds;
    private Random random;
    /**
     * Which sides hold compound drawables, which decides where onLayout puts the centering
     * padding.
     */
    private DrawablePositions drawablePosition;
    /**
     * True until the first right-slide draw. BoxRect fields start at 0, and a box from 0 to the
     * width would fill the whole view before any touch, so the first draw moves left to the width.
     */
    private boolean firstTimeSlideRight;
    /**
     * Same guard for the bottom slide: top starts at 0 and is moved to the height on the first
     * draw so the box starts empty.
     */
    private boolean firstTimeSlideBottom;
    /**
     * Effect fill alpha on the paint's 0 to 255 scale, kept between 0 and 100: reset to 100 on
     * touch down and faded to 0 by every close animation.
     */
    private int alpha;
    private static final int START_SPEED = 2500;  // 2.5 sec
    /**
     * Default closing duration in milliseconds, used when crs_btn_endSpeed is absent.
     */
    private static final int END_SPEED = 800;
    /**
     * The single running effect animation. Each start or close method cancels it before replacing
     * it, so a new touch stops the previous animation partway and continues from the current
     * geometry.
     */
    private ValueAnimator effectAnimator;
    /**
     * Current text color fade, replaced on every touch down and touch up.
     */
    private ObjectAnimator textColorAnimator;


    /**
     * Values of the crs_btn_style attribute. onDraw, touchDown and touchUp switch on them, and any
     * other value falls through to the default branch and draws no effect.
     */
    public static final class Style {
        public static final int NO_EFFECT = 0;
        public static final int LEFT_SLIDE = 1;
        public static final int TOP_SLIDE = 2;
        public static final int RIGHT_SLIDE = 3;
        public static final int BOTTOM_SLIDE = 4;
        public static final int BUBBLE = 5;
        public static final int RANDOM_BUBBLES = 6;
    }

    private enum DrawablePositions {
        NONE,
        LEFT_AND_RIGHT,
        LEFT,
        RIGHT
    }


    public CrystalButton(Context context) {
        this(context, null);
    }

    public CrystalButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads every attribute once from the styled TypedArray and recycles the array in finally, so
     * it is released even when a read throws.
     */
    public CrystalButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CrystalButton);
        try {
            cornerRadius = getCornerRadius(array);
            borderWith = getBorderWith(array);
            borderColor = getBorderColor(array);
            textColor = getTextColor(array);
            // Must run after the textColor assignment, because getTextColorHover falls back to
            // getTextColorNormal, which returns that field.
            textColorHover = getTextColorHover(array);
            backgroundColor = getBackgroundColor(array);
            backgroundColorHover = getBackgroundColorHover(array);
            backgroundRippleColor = getBackgroundRippleColor(array);
            style = getStyle(array);
            iconPadding = getIconPadding(array);
            startSpeed = getStartSpeed(array);
            endSpeed = getEndSpeed(array);
        } finally {
            array.recycle();
        }
        // Runs after all fields are set because init applies the normal text and background
        // colors.
        init();
    }


    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getBorderWith() {
        return borderWith;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getTextColorNormal() {
        return textColor;
    }

    public int getTextColorHover() {
        return textColorHover;
    }

    public int getBackgroundColorNormal() {
        return backgroundColor;
    }

    public int getBackgroundColorHover() {
        return backgroundColorHover;
    }

    public int getBackgroundRippleColor() {
        return backgroundRippleColor;
    }

    public int getStyle() {
        return style;
    }

    public int getStartSpeed() {
        return startSpeed;
    }

    public int getEndSpeed() {
        return endSpeed;
    }

    /**
     * Read as a plain float rather than a dimension and passed to drawRoundRect unconverted, so
     * the value is in pixels; 0 gives square corners.
     */
    public float getCornerRadius(TypedArray typedArray) {
        return typedArray.getFloat(R.styleable.CrystalButton_crs_btn_cornerRadius, 0);
    }

    /**
     * Also a plain float used directly as the stroke width in pixels; drawBorder draws nothing
     * while it is 0 or below.
     */
    public float getBorderWith(TypedArray typedArray) {
        return typedArray.getFloat(R.styleable.CrystalButton_crs_btn_borderWidth, 0);
    }

    public int getBorderColor(TypedArray typedArray) {
        return typedArray.getColor(R.styleable.CrystalButton_crs_btn_borderColor, Color.BLACK);
    }

    public int getTextColor(TypedArray typedArray) {
        return typedArray.getColor(R.styleable.CrystalButton_crs_btn_textColor, Color.BLACK);
    }

    /**
     * Falls back to the normal text color loaded just before, so without this attribute the fade
     * runs between two equal colors.
     */
    public int getTextColorHover(TypedArray typedArray) {
        return typedArray.getColor(R.styleable.CrystalButton_crs_btn_textColorHover, getTextColorNormal());
    }

    public int getBackgroundColor(TypedArray typedArray) {
        return typedArray.getColor(R.styleable.CrystalButton_crs_btn_backgroundColor, Color.TRANSPARENT);
    }

    public int getBackgroundColorHover(TypedArray typedArray) {
        return typedArray.getColor(R.styleable.CrystalButton_crs_btn_backgroundColorHover, Color.BLACK);
    }

    public int getBackgroundRippleColor(TypedArray typedArray) {
        return typedArray.getColor(R.styleable.CrystalButton_crs_btn_backgroundRippleColor, Color.GRAY);
    }

    /**
     * Any integer is accepted; a value outside Style draws no effect and only swaps the background
     * on touch.
     */
    public int getStyle(TypedArray typedArray) {
        return typedArray.getInt(R.styleable.CrystalButton_crs_btn_style, Style.NO_EFFECT);
    }

    /**
     * Dimension attribute converted to whole pixels, unlike the corner radius and border width.
     */
    public int getIconPadding(TypedArray typedArray) {
        return typedArray.getDimensionPixelSize(R.styleable.CrystalButton_crs_btn_iconPadding, 0);
    }

    /**
     * Duration in milliseconds of every opening animator, 2500 by default.
     */
    public int getStartSpeed(TypedArray typedArray) {
        return typedArray.getInt(R.styleable.CrystalButton_crs_btn_startSpeed, START_SPEED);
    }

    /**
     * Duration in milliseconds of every closing animator, 800 by default.
     */
    public int getEndSpeed(TypedArray typedArray) {
        return typedArray.getInt(R.styleable.CrystalButton_crs_btn_endSpeed, END_SPEED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (getStyle()) {
            case Style.LEFT_SLIDE:
                drawLeftSlide(canvas);
                break;
            case Style.TOP_SLIDE:
                drawTopSlide(canvas);
                break;
            case Style.RIGHT_SLIDE:
                drawRightSlide(canvas);
                break;
            case Style.BOTTOM_SLIDE:
                drawBottomSlide(canvas);
                break;
            case Style.BUBBLE:
                drawBubble(canvas);
                break;
            case Style.RANDOM_BUBBLES:
                drawRandomBubbles(canvas);
                break;
            default:
                break;
        }
        // In the layout editor the paint and border rect are created again on every draw, before
        // drawBorder uses them.
        if(isInEditMode()) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderRect = new RectF();
        }
        drawBorder(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isInEditMode()) {
            // In the layout editor a fresh 15-slot array is created here.
            randomBubbleRect = new BubbleRect[15];
        }
        // Fills every slot so drawRandomBubbles never dereferences a null entry before the first
        // touch. Math.max(…, 1) keeps the bound passed to nextInt positive when the view has zero
        // width or height.
        for (int i = 0; i < randomBubbleRect.length; i++) {
            randomBubbleRect[i] = new BubbleRect();
            randomBubbleRect[i].x = random.nextInt(Math.max(getWidth(), 1));
            randomBubbleRect[i].y = random.nextInt(Math.max(getHeight(), 1));
        }
        // center the text together with its compound drawables
        Paint textPaint = getPaint();
        String text = getText().toString();
        // Measures the drawn text width with the view's own text paint.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        // Adds one icon padding for each side that holds a drawable. For example, a 24 px left
        // icon with iconPadding 8 gives 24 + 8 = 32.
        int iconsWidth = drawableWidth + iconPadding * ((drawablePosition == DrawablePositions.LEFT_AND_RIGHT) ? 2 : 1);
        int totalWidth = iconsWidth + textWidth;
        // Half of the space left over beside the text and icons. For example, a view 300 wide with
        // text 100 wide and icons 32 gives total 132 and widthPadding 150 − 66 = 84.
        int widthPadding = (int) (getWidth() / 2.0 - totalWidth / 2.0);
        // The negative drawable padding offsets the side padding. With the example above, −84 + 8
        // = −76.
        setCompoundDrawablePadding(-widthPadding + iconPadding);
        // Only the sides holding a drawable receive widthPadding; the other horizontal padding is
        // set to 0, while top and bottom padding are kept.
        switch (drawablePosition) {
            case LEFT:
                setPadding(widthPadding, getPaddingTop(), 0, getPaddingBottom());
                break;
            case RIGHT:
                setPadding(0, getPaddingTop(), widthPadding, getPaddingBottom());
                break;
            case LEFT_AND_RIGHT:
                setPadding(widthPadding, getPaddingTop(), widthPadding, getPaddingBottom());
                break;
            case NONE:
            default:
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bubble growth target. For example, a 300 by 100 view gives a radius of 300.
        bubbleRadius = Math.max(getMeasuredWidth(), getMeasuredHeight());
    }


    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (left != null && right != null) {
            drawableWidth = left.getIntrinsicWidth() + right.getIntrinsicWidth();
            drawablePosition = DrawablePositions.LEFT_AND_RIGHT;
        } else if (left != null) {
            drawableWidth = left.getIntrinsicWidth();
            drawablePosition = DrawablePositions.LEFT;
        } else if (right != null) {
            drawableWidth = right.getIntrinsicWidth();
            drawablePosition = DrawablePositions.RIGHT;
        } else {
            drawablePosition = DrawablePositions.NONE;
        }
        requestLayout();
    }

    @Override
    public void setClickable(boolean clickable) {
        // Passes true to super whatever argument is given.
        super.setClickable(true);
    }

    /**
     * Mutable circle holder written by the bubble animators and read by drawBubble and
     * drawRandomBubbles.
     */
    private class BubbleRect {
        public float x, y, radius;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event.getX(), event.getY());
                log("down");
                break;
            case MotionEvent.ACTION_UP:
                touchUp(event.getX(), event.getY());
                log("action up");
                break;
            case MotionEvent.ACTION_CANCEL:
                touchUp(event.getX(), event.getY());
                log("action cancel");
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void init() {
        // Full effect alpha before any touch happens.
        alpha = 100;
        firstTimeSlideRight = true;
        firstTimeSlideBottom = true;
        borderRect = new RectF();
        boxRect = new BoxRect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubbleRect = new BubbleRect();
        bounds = new Rect();
        // The slots stay null until onLayout fills them.
        randomBubbleRect = new BubbleRect[15];
        random = new Random();
        requestLayout();
        // Also applies the text and background colors read from attributes, replacing whatever
        // TextView set from its own attributes.
        setClickable(true);
        setTextColor(getTextColorNormal());
        setBackgroundColor(getBackgroundColorNormal());
    }

    /**
     * The hover background is set before the switch, so every style shows it; the NO_EFFECT branch
     * sets the same color again.
     */
    private void touchDown(float x, float y) {
        // Restores full alpha, because the previous close animation may have left it at 0.
        alpha = 100;
        setBackgroundColor(getBackgroundColorHover());
        switch (getStyle()) {
            case Style.LEFT_SLIDE:
                leftSlideStart();
                break;
            case Style.NO_EFFECT:
                setBackgroundColor(getBackgroundColorHover());
                break;
            case Style.TOP_SLIDE:
                topSlideStart();
                break;
            case Style.RIGHT_SLIDE:
                rightSlideStart();
                break;
            case Style.BOTTOM_SLIDE:
                bottomSlideStart();
                break;
            case Style.BUBBLE:
                // The single bubble grows from the touch point.
                bubbleRect.x = x;
                bubbleRect.y = y;
                creatingBubble();
                break;
            case Style.RANDOM_BUBBLES:
                creatingRandomBubbles();
                break;
            default:
                break;
        }
        // On each frame ObjectAnimator calls setTextColor(int) through the "textColor" property.
        // ArgbEvaluator blends each color channel separately instead of interpolating the packed
        // int.
        textColorAnimator = ObjectAnimator.ofInt(
                this, "textColor", getTextColorNormal(), getTextColorHover());

        textColorAnimator.setDuration(500);
        textColorAnimator.setEvaluator(new ArgbEvaluator());
        textColorAnimator.setInterpolator(new DecelerateInterpolator());
        textColorAnimator.start();
    }

    /**
     * Relies on touchDown having created textColorAnimator earlier in the same gesture. The text
     * fades back starting from the hover color, not from the partly faded color it may have
     * reached.
     */
    private void touchUp(float x, float y) {
        setBackgroundColor(getBackgroundColorNormal());
        switch (getStyle()) {
            case Style.LEFT_SLIDE:
                leftSlideClose();
                break;
            case Style.NO_EFFECT:
                setBackgroundColor(getBackgroundColorNormal());
                break;
            case Style.TOP_SLIDE:
                topSlideClose();
                break;
            case Style.RIGHT_SLIDE:
                rightSlideClose();
                break;
            case Style.BOTTOM_SLIDE:
                bottomSlideClose();
                break;
            case Style.BUBBLE:
                removingBubble();
                break;
            case Style.RANDOM_BUBBLES:
                removingRandomBubbles();
                break;
            default:
                break;
        }
        textColorAnimator.cancel();
        textColorAnimator = null;
        textColorAnimator = ObjectAnimator.ofInt(
                this, "textColor", getTextColorHover(), getTextColorNormal());
        textColorAnimator.setDuration(300);
        textColorAnimator.setEvaluator(new ArgbEvaluator());
        textColorAnimator.setInterpolator(new DecelerateInterpolator());
        textColorAnimator.start();
    }

    /**
     * Grows the box's right edge from 0 to the width on an accelerating curve, so the fill sweeps
     * in from the left; drawLeftSlide pins the other edges.
     */
    private void leftSlideStart() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        effectAnimator = ValueAnimator.ofFloat(0, getWidth());
        effectAnimator.setDuration(getStartSpeed());
        effectAnimator.setInterpolator(new AccelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boxRect.right = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        effectAnimator.start();

    }

    /**
     * Pushes the right edge on from where it stopped to the full width while alpha falls from 100
     * to 0, so the fill fades out instead of retracting.
     */
    private void leftSlideClose() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        PropertyValuesHolder alphaPropertyHolder = PropertyValuesHolder.ofInt(
                "alpha", 100, 0);
        PropertyValuesHolder boxPropertyHolder = PropertyValuesHolder.ofFloat(
                "box", boxRect.right, getWidth());
        // Both holders run together under one duration and interpolator, and the listener reads
        // each value back by the name given to its holder.
        effectAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPropertyHolder, boxPropertyHolder);
        effectAnimator.setDuration(getEndSpeed());
        effectAnimator.setInterpolator(new DecelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue("alpha");
                boxRect.right = (float) animation.getAnimatedValue("box");
                invalidate();
            }
        });
        effectAnimator.start();
    }


    /**
     * Grows the box's bottom edge from 0 to the height, so the fill sweeps down from the top.
     */
    private void topSlideStart() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        effectAnimator = ValueAnimator.ofFloat(0, getHeight());
        effectAnimator.setDuration(getStartSpeed());
        effectAnimator.setInterpolator(new AccelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boxRect.bottom = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        effectAnimator.start();

    }

    /**
     * Carries the bottom edge from its current value to the full height while the fill fades to
     * alpha 0.
     */
    private void topSlideClose() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        PropertyValuesHolder alphaPropertyHolder = PropertyValuesHolder.ofInt(
                "alpha", 100, 0);
        PropertyValuesHolder boxPropertyHolder = PropertyValuesHolder.ofFloat(
                "box", boxRect.bottom, getHeight());
        effectAnimator = ValueAnimator.ofPropertyValuesHolder(
                alphaPropertyHolder, boxPropertyHolder);
        effectAnimator.setDuration(getEndSpeed());
        effectAnimator.setInterpolator(new DecelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue("alpha");
                boxRect.bottom = (float) animation.getAnimatedValue("box");
                invalidate();
            }
        });
        effectAnimator.start();
    }

    /**
     * Moves the box's left edge from the width down to 0, so the fill grows leftward from the
     * right side.
     */
    private void rightSlideStart() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        effectAnimator = ValueAnimator.ofFloat(getWidth(), 0);
        effectAnimator.setDuration(getStartSpeed());
        effectAnimator.setInterpolator(new AccelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boxRect.left = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        effectAnimator.start();

    }

    /**
     * Finishes the sweep by moving the left edge to 0 while alpha falls to 0.
     */
    private void rightSlideClose() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        PropertyValuesHolder alphaPropertyHolder = PropertyValuesHolder.ofInt(
                "alpha", 100, 0);
        PropertyValuesHolder boxPropertyHolder = PropertyValuesHolder.ofFloat(
                "box", boxRect.left, 0);
        effectAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPropertyHolder, boxPropertyHolder);
        effectAnimator.setDuration(getEndSpeed());
        effectAnimator.setInterpolator(new DecelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue("alpha");
                boxRect.left = (float) animation.getAnimatedValue("box");
                invalidate();
            }
        });
        effectAnimator.start();
    }


    /**
     * Moves the box's top edge from the height up to 0, so the fill rises from the bottom.
     */
    private void bottomSlideStart() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        effectAnimator = ValueAnimator.ofFloat(getHeight(), 0);
        effectAnimator.setDuration(getStartSpeed());
        effectAnimator.setInterpolator(new AccelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boxRect.top = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        effectAnimator.start();

    }


    /**
     * Finishes the rise by moving the top edge to 0 while alpha falls to 0.
     */
    private void bottomSlideClose() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        PropertyValuesHolder alphaPropertyHolder = PropertyValuesHolder.ofInt(
                "alpha", 100, 0);
        PropertyValuesHolder boxPropertyHolder = PropertyValuesHolder.ofFloat(
                "box", boxRect.top, 0);
        effectAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPropertyHolder, boxPropertyHolder);
        effectAnimator.setDuration(getEndSpeed());
        effectAnimator.setInterpolator(new DecelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue("alpha");
                boxRect.top = (float) animation.getAnimatedValue("box");
                invalidate();
            }
        });
        effectAnimator.start();
    }


    /**
     * Grows bubbleRect.radius from 0 to bubbleRadius around the center that touchDown stored.
     */
    private void creatingBubble() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        effectAnimator = ValueAnimator.ofFloat(0, bubbleRadius);
        effectAnimator.setDuration(getStartSpeed());
        effectAnimator.setInterpolator(new AccelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bubbleRect.radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        effectAnimator.start();

    }

    /**
     * Keeps growing the radius from its current value to bubbleRadius while alpha falls from 100
     * to 0.
     */
    private void removingBubble() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        PropertyValuesHolder alphaPropertyHolder = PropertyValuesHolder.ofInt(
                "alpha", 100, 0);
        PropertyValuesHolder radiusPropertyHolder = PropertyValuesHolder.ofFloat(
                "radius", bubbleRect.radius, bubbleRadius);
        effectAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPropertyHolder, radiusPropertyHolder);
        effectAnimator.setDuration(getEndSpeed());
        effectAnimator.setInterpolator(new DecelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue("alpha");
                bubbleRect.radius = (float) animation.getAnimatedValue("radius");
                invalidate();
            }
        });
        effectAnimator.start();
    }


    /**
     * Picks 15 new centers first, then animates the radius shared through bubbleRect, so all
     * random bubbles grow together. Random.nextInt rejects a bound of 0, so the view needs a
     * positive width and height here.
     */
    private void creatingRandomBubbles() {
        for (int i = 0; i < randomBubbleRect.length; i++) {
            randomBubbleRect[i] = new BubbleRect();
            randomBubbleRect[i].x = random.nextInt(getWidth());
            randomBubbleRect[i].y = random.nextInt(getHeight());
        }
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        effectAnimator = ValueAnimator.ofFloat(0, bubbleRadius);
        effectAnimator.setDuration(getStartSpeed());
        effectAnimator.setInterpolator(new AccelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bubbleRect.radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        effectAnimator.start();

    }

    /**
     * Same fade as removingBubble: the shared radius keeps growing to bubbleRadius while alpha
     * drops to 0.
     */
    private void removingRandomBubbles() {
        if (effectAnimator != null) {
            effectAnimator.cancel();
        }
        effectAnimator = null;
        PropertyValuesHolder alphaPropertyHolder = PropertyValuesHolder.ofInt(
                "alpha", 100, 0);
        PropertyValuesHolder radiusPropertyHolder = PropertyValuesHolder.ofFloat(
                "radius", bubbleRect.radius, bubbleRadius);
        effectAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPropertyHolder, radiusPropertyHolder);
        effectAnimator.setDuration(getEndSpeed());
        effectAnimator.setInterpolator(new DecelerateInterpolator());
        effectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue("alpha");
                bubbleRect.radius = (float) animation.getAnimatedValue("radius");
                invalidate();
            }
        });
        effectAnimator.start();
    }


    /**
     * The shared paint is switched to STROKE before the width check, so each effect draw method
     * has to reset the style and color before it uses the paint.
     */
    private void drawBorder(Canvas canvas) {
        borderRect.left = 0;
        borderRect.top = 0;
        borderRect.right = getWidth();
        borderRect.bottom = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getBorderColor());
        paint.setStrokeWidth(getBorderWith());
        if (getBorderWith() > 0.0f) {
            canvas.drawRoundRect(borderRect, getCornerRadius(), getCornerRadius(), paint);
        }
    }

    /**
     * Only right is animated; the other edges are reset here on every frame. setAlpha must follow
     * setColor, because setColor replaces the paint alpha with the color's own.
     */
    private void drawLeftSlide(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBackgroundRippleColor());
        paint.setAlpha(alpha);
        boxRect.left = 0;
        boxRect.top = 0;
        boxRect.bottom = getHeight();
        canvas.drawRect(
                boxRect.left,
                boxRect.top,
                boxRect.right,
                boxRect.bottom,
                paint
        );
    }


    /**
     * Only bottom is animated; the top, left and right edges are pinned to the view here.
     */
    private void drawTopSlide(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBackgroundRippleColor());
        paint.setAlpha(alpha);
        boxRect.top = 0;
        boxRect.left = 0;
        boxRect.right = getWidth();
        canvas.drawRect(
                boxRect.left,
                boxRect.top,
                boxRect.right,
                boxRect.bottom,
                paint
        );
    }

    /**
     * Only left is animated. The first-draw guard stops the box from covering the full width
     * before the first touch.
     */
    private void drawRightSlide(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBackgroundRippleColor());
        paint.setAlpha(alpha);
        boxRect.top = 0;
        boxRect.right = getWidth();
        boxRect.bottom = getHeight();
        if (firstTimeSlideRight) {
            firstTimeSlideRight = false;
            boxRect.left = getWidth();
        }
        canvas.drawRect(
                boxRect.left,
                boxRect.top,
                boxRect.right,
                boxRect.bottom,
                paint
        );
    }

    /**
     * Only top is animated. The first-draw guard keeps the box empty until the first touch.
     */
    private void drawBottomSlide(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBackgroundRippleColor());
        paint.setAlpha(alpha);
        boxRect.left = 0;
        boxRect.right = getWidth();
        boxRect.bottom = getHeight();
        if (firstTimeSlideBottom) {
            firstTimeSlideBottom = false;
            boxRect.top = getHeight();
        }
        canvas.drawRect(
                boxRect.left,
                boxRect.top,
                boxRect.right,
                boxRect.bottom,
                paint
        );
    }

    /**
     * Before the first touch the radius is 0, so the circle paints nothing.
     */
    private void drawBubble(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBackgroundRippleColor());
        paint.setAlpha(alpha);
        canvas.drawCircle(
                bubbleRect.x,
                bubbleRect.y,
                bubbleRect.radius,
                paint);
    }

    /**
     * Skipped in the layout editor. Every circle uses the one radius animated in bubbleRect.
     */
    private void drawRandomBubbles(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBackgroundRippleColor());
        paint.setAlpha(alpha);
        for (int i = 0; i < randomBubbleRect.length; i++) {
            canvas.drawCircle(
                    randomBubbleRect[i].x,
                    randomBubbleRect[i].y,
                    bubbleRect.radius,
                    paint);
        }
    }

    /**
     * Debug output under the tag "CRS=>"; the argument must be non-null because toString is called
     * on it.
     */
    private void log(Object o) {
        Log.d("CRS=>", o.toString());
    }

    /**
     * Mutable edge holder for the slide effects; the fields start at 0 until the draw and animator
     * methods set them.
     */
    private class BoxRect {
        public float left, right, top, bottom;
    }


}
