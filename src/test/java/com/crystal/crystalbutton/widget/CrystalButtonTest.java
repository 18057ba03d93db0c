/*
 * Robolectric tests of CrystalButton that check its layout attributes and defaults, border
 * drawing, press and release colours with clicks, each ripple style over time, and icon placement
 * beside centred text. Each test builds a button through button(), which resolves attribute names,
 * lays the view out at WIDTH x HEIGHT and idles the main looper. The test then drives it with
 * touch() and frames() and renders it with draw(). The checks read the rendered pixels through
 * ripple() and columns(), so they test drawn output rather than internal fields.
 */
package com.crystal.crystalbutton.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Native graphics mode makes the bitmaps hold really rendered pixels, which every getPixel check
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrystalButtonTest {
    /**
     * Layouts and bitmaps share these sizes, so a pixel coordinate such as WIDTH / 2 = 200 is the
     * button's own horizontal centre.
     */
    private static final int WIDTH = 400, HEIGHT = 100;

    /**
     * JUnit makes a new instance per test, so each test gets a freshly set-up activity whose
     * resources resolve the attribute names.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A button made from a layout's attributes (name, value pairs), laid out 400 x 100 and drawn once. */
    private CrystalButton button(String... attributes) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // The arguments must come in name, value pairs, so an even count is expected.
        for (int i = 0; i < attributes.length; i += 2) {
            // Names are looked up as attrs of the library package; getIdentifier returns 0 for a
            // name it cannot find.
            builder.addAttribute(activity.getResources().getIdentifier(
                    attributes[i], "attr", "com.crystal.crystalbutton"), attributes[i + 1]);
        }
        AttributeSet attrs = builder.build();
        CrystalButton button = new CrystalButton(activity, attrs);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(button, new FrameLayout.LayoutParams(WIDTH, HEIGHT));
        activity.setContentView(parent);
        // Idling runs the pending layout pass so the button has its 400 x 100 size before it is
        // drawn.
        shadowOf(getMainLooper()).idle();
        draw(button);
        return button;
    }

    private static Bitmap draw(CrystalButton button) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        // A white background lets partly transparent colours blend towards white, which the
        // ripple() threshold relies on.
        bitmap.eraseColor(Color.WHITE);
        button.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(CrystalButton button, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the view only needs the action and
        // position.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The ripple colour, drawn with alpha 100 over a white background, is bluer than it is red. */
    private static boolean ripple(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Pure blue at alpha 100 over white gives red about 255 - 100 = 155 and blue 255, a
        // difference near 100, while plain white gives 0, so 50 separates them.
        return Color.blue(pixel) - Color.red(pixel) > 50;
    }

    @Test
    public void attributesFromLayoutAreUsed() {
        CrystalButton button = button(
                "crs_btn_cornerRadius", "12.5", "crs_btn_borderWidth", "3",
                "crs_btn_borderColor", "#ff0000", "crs_btn_textColor", "#00ff00",
                "crs_btn_textColorHover", "#0000ff", "crs_btn_backgroundColor", "#ffff00",
                "crs_btn_backgroundColorHover", "#00ffff", "crs_btn_backgroundRippleColor", "#ff00ff",
                "crs_btn_style", "randomBubbles", "crs_btn_iconPadding", "7px",
                "crs_btn_startSpeed", "1000", "crs_btn_endSpeed", "200");
        assertEquals(12.5f, button.getCornerRadius(), 0);
        assertEquals(3f, button.getBorderWith(), 0);
        assertEquals(Color.RED, button.getBorderColor());
        assertEquals(Color.GREEN, button.getCurrentTextColor());
        assertEquals(Color.BLUE, button.getTextColorHover());
        assertEquals(Color.YELLOW, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(Color.CYAN, button.getBackgroundColorHover());
        assertEquals(Color.MAGENTA, button.getBackgroundRippleColor());
        assertEquals(CrystalButton.Style.RANDOM_BUBBLES, button.getStyle());
        assertEquals(1000, button.getStartSpeed());
        assertEquals(200, button.getEndSpeed());

        // With only a text colour set, the hover text colour falls back to it and every other
        // value takes the default checked below.
        CrystalButton defaults = button("crs_btn_textColor", "#00ff00");
        assertEquals(Color.GREEN, defaults.getTextColorHover());
        assertEquals(0f, defaults.getBorderWith(), 0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) defaults.getBackground()).getColor());
        assertEquals(Color.BLACK, defaults.getBackgroundColorHover());
        assertEquals(Color.GRAY, defaults.getBackgroundRippleColor());
        assertEquals(CrystalButton.Style.NO_EFFECT, defaults.getStyle());
        assertEquals(2500, defaults.getStartSpeed());
        assertEquals(800, defaults.getEndSpeed());
    }

    @Test
    public void borderIsDrawnWithRoundedCornersAndOnlyWhenItHasAWidth() {
        // With width 8 and radius 30, red must cover rows 1 and HEIGHT - 2 and column 1 but not
        // row 6. The corner pixel (1, 1) lies outside the rounded arc and must stay white.
        Bitmap border = draw(button("crs_btn_borderWidth", "8", "crs_btn_borderColor", "#ff0000",
                "crs_btn_cornerRadius", "30"));
        assertEquals(Color.RED, border.getPixel(WIDTH / 2, 1));
        assertEquals(Color.RED, border.getPixel(1, HEIGHT / 2));
        assertEquals(Color.RED, border.getPixel(WIDTH / 2, HEIGHT - 2));
        assertEquals(Color.WHITE, border.getPixel(WIDTH / 2, 6));
        assertEquals(Color.WHITE, border.getPixel(1, 1));

        // A border colour without width must draw nothing.
        Bitmap none = draw(button("crs_btn_borderWidth", "0", "crs_btn_borderColor", "#ff0000"));
        assertEquals(Color.WHITE, none.getPixel(WIDTH / 2, 1));
    }

    @Test
    public void pressAndReleaseSwitchColoursAndStillClick() {
        CrystalButton button = button("crs_btn_textColor", "#00ff00", "crs_btn_textColorHover", "#0000ff",
                "crs_btn_backgroundColor", "#ffff00", "crs_btn_backgroundColorHover", "#00ffff");
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        // The button stays clickable even after setClickable(false), as the next assertion
        // requires.
        button.setClickable(false);
        assertTrue(button.isClickable());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // Idling after each event runs work posted to the looper, such as the click the view posts
        // on ACTION_UP.
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.CYAN, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(Color.BLUE, button.getCurrentTextColor());
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.YELLOW, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(Color.GREEN, button.getCurrentTextColor());
        assertEquals(1, clicks[0]);

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(getMainLooper()).idle();
        // A cancel after a down must restore the normal colours without clicking, so the count
        // stays 1.
        touch(button, MotionEvent.ACTION_CANCEL, 10, 10);
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.YELLOW, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(Color.GREEN, button.getCurrentTextColor());
        assertEquals(1, clicks[0]);
    }

    /** Plays the main looper's frames, 16 ms apart as on a screen, for the given time. */
    private static void frames(int millis) {
        // The loop always runs whole 16 ms steps, rounding up: 600 gives 38 steps, or 608 ms.
        for (int time = 0; time < millis; time += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Presses at (300, 30), frame by frame: 600 ms into the 1 s effect, at its end, and after release. */
    private Bitmap[] press(String style) {
        CrystalButton button = button("crs_btn_style", style, "crs_btn_backgroundColorHover", "#ffffff",
                "crs_btn_backgroundRippleColor", "#0000ff", "crs_btn_startSpeed", "1000");
        // Frame callbacks then follow the clock steps taken by frames(). The setting is static, so
        // it is turned off again before returning.
        ShadowChoreographer.setPaused(true);
        touch(button, MotionEvent.ACTION_DOWN, 300, 30);
        // This is 608 ms into the 1000 ms start speed, so the effect is still growing.
        frames(600);
        Bitmap growing = draw(button);
        // Another 512 ms brings the total to 1120 ms, past the 1000 ms effect, so the ripple has
        // finished.
        frames(500);
        Bitmap pressed = draw(button);
        touch(button, MotionEvent.ACTION_UP, 300, 30);
        // The hover colour is white, so once the ripple fades, none of the three checked points
        // may stay blue.
        frames(900);
        Bitmap released = draw(button);
        ShadowChoreographer.setPaused(false);
        assertFalse(style, ripple(released, 10, 10) || ripple(released, 390, 90) || ripple(released, 300, 30));
        return new Bitmap[] {growing, pressed};
    }

    @Test
    public void eachStyleDrawsItsRippleWhilePressedAndFadesItAfterRelease() {
        Bitmap[] left = press("leftSlide");
        // Partway in, a left slide must cover x = 10 but not x = 390; the next three styles are
        // checked in the same way from their own edges.
        assertTrue(ripple(left[0], 10, 50) && !ripple(left[0], 390, 50));
        Bitmap[] top = press("topSlide");
        assertTrue(ripple(top[0], 200, 5) && !ripple(top[0], 200, 95));
        Bitmap[] right = press("rightSlide");
        assertTrue(ripple(right[0], 390, 50) && !ripple(right[0], 10, 50));
        Bitmap[] bottom = press("bottomSlide");
        assertTrue(ripple(bottom[0], 200, 95) && !ripple(bottom[0], 200, 5));
        Bitmap[] bubble = press("bubble");
        // A bubble grows from the press point (300, 30) and has not yet reached the far corner
        // (10, 90).
        assertTrue(ripple(bubble[0], 300, 30) && !ripple(bubble[0], 10, 90));
        for (Bitmap[] pressed : new Bitmap[][] {left, top, right, bottom, bubble, press("randomBubbles")}) {
            // At the end of the effect, every style except noEffect must cover both opposite
            // corners.
            assertTrue(ripple(pressed[1], 10, 10) && ripple(pressed[1], 390, 90));
        }
        Bitmap[] none = press("noEffect");
        assertFalse(ripple(none[1], 300, 30) || ripple(none[1], 10, 10));
    }

    private static GradientDrawable icon(int color) {
        GradientDrawable icon = new GradientDrawable();
        icon.setColor(color);
        // The 20 x 20 size is the intrinsic size used by setCompoundDrawablesWithIntrinsicBounds.
        icon.setSize(20, 20);
        return icon;
    }

    /** The leftmost and rightmost columns that hold a pixel of the colour: the icons', or the text's black. */
    private static int[] columns(Bitmap bitmap, int color) {
        // The span starts as {WIDTH, -1}, so a colour that is never found leaves the end before
        // the start.
        int[] span = {WIDTH, -1};
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                int pixel = bitmap.getPixel(x, y);
                // Text is matched as any dark pixel, with every channel below 128, to catch its
                // anti-aliased edges. Icon colours must match exactly.
                boolean match = color == Color.BLACK
                        ? Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel))) < 128 : pixel == color;
                if (match) {
                    span[0] = Math.min(span[0], x);
                    span[1] = Math.max(span[1], x);
                }
            }
        }
        return span;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(expected + " expected, was " + actual, Math.abs(expected - actual) <= 4);
    }

    @Test
    public void iconsStandCentredWithTheTextIconPaddingFromIt() {
        // Position 0 shows only the green left icon, 1 only the red right icon, and 2 both.
        for (int position = 0; position < 3; position++) {
            CrystalButton button = button("crs_btn_iconPadding", "10px");
            button.setText("OK");
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(
                    position != 1 ? icon(Color.GREEN) : null, null, position != 0 ? icon(Color.RED) : null, null);
            shadowOf(getMainLooper()).idle();
            Bitmap bitmap = draw(button);
            int[] text = columns(bitmap, Color.BLACK), left = columns(bitmap, Color.GREEN),
                    right = columns(bitmap, Color.RED);
            // The group spans from the outer edge of its outermost item, icon or text. Its
            // midpoint must lie within 4 px of 200.
            int start = position != 1 ? left[0] : text[0], end = position != 0 ? right[1] : text[1];
            assertNear(WIDTH / 2, (start + end) / 2);
            if (position != 1) {
                // The gap counts only the empty columns: an icon ending at 150 and text starting
                // at 161 gives 161 - 150 - 1 = 10.
                assertNear(10, text[0] - left[1] - 1);
            }
            if (position != 0) {
                assertNear(10, right[0] - text[1] - 1);
            }
        }
        // a collapsed button is laid out too, with no width to place its bubbles in
        FrameLayout collapsed = new FrameLayout(activity);
        // A zero width passes the test as long as the layout pass completes without throwing.
        collapsed.addView(new CrystalButton(activity), new FrameLayout.LayoutParams(0, HEIGHT));
        activity.setContentView(collapsed);
        shadowOf(getMainLooper()).idle();
    }
}
