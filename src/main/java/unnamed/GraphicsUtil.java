/*
 * Static drawing helpers for MIDP Graphics: a stack of saved clip rectangles, clamping, outlined
 * and translucent rectangle fills, two-band vertical gradients, and image tiling and nine-patch
 * drawing from ImageSheet frames. They also sort a container's children by z-order and check, with
 * a cached result, whether microedition.platform reports Nokia S60 3.2 or later. Clip saving and
 * gradient clipping take Rects from one shared ObjectPool and return them. Gradients reuse three
 * static per-channel Tweens, and tiling and clip tests reuse static scratch Rects. Every call
 * works on these same shared objects, so one drawing call must finish before the next starts.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

    /**
     * Holds the Rects saved by pushClip, newest on top; each popClip takes the latest one, so
     * pushes and pops must nest.
     */
    private static Stack clipStack = new Stack();
    /**
     * Pool of reusable Rects; pushClip and drawGradientRect take from it, and popClip and
     * drawGradientRect's finally block give them back.
     */
    private static ObjectPool clipPool;

    /**
     * One Tween per colour channel, restarted by fillGradientRows for every gradient band instead
     * of being created per call.
     */
    private static final Tween redChannel = new Tween();
    private static final Tween greenChannel = new Tween();
    private static final Tween blueChannel = new Tween();
    /**
     * Scratch row of ARGB pixels for fillAlphaRect; it grows to the widest row drawn so far and
     * never shrinks.
     */
    private static int[] rowBuffer = new int[0];
    /**
     * Off by default, so fillAlphaRect does plain opaque fills until setAlphaBlendEnabled(true) is
     * called.
     */
    private static boolean alphaBlendEnabled = false;

    /**
     * Scratch rectangles: tileWithin uses these two for the saved clip and its overlap with the
     * tiled area, and intersectsClip uses screenClip for the current clip.
     */
    private static final Rect savedClip = new Rect();
    private static final Rect intersectClip = new Rect();
    private static Rect screenClip = new Rect();

    /**
     * Read once at class load; it can be null, which makes getPlatformProperty return null and
     * isNokiaS60 false.
     */
    private static String platformProperties = System.getProperty("microedition.platform");
    /**
     * Null until isNokiaS60 first runs, then Boolean.TRUE or Boolean.FALSE for the rest of the
     * run.
     */
    private static Boolean s60Cache = null;

    static {
        redChannel.init();
        greenChannel.init();
        blueChannel.init();
        GraphicsUtil.clipPool = new ObjectPool(Rect.class, (byte) 0);
    }

    /**
     * Saves the current clip in a pooled Rect and pushes it; restore it with a matching popClip
     * call.
     */
    public static void pushClip(final Graphics graphics) {
        final Rect clipRect = (Rect) GraphicsUtil.clipPool.acquire();
        saveClip(graphics, clipRect);
        GraphicsUtil.clipStack.push(clipRect);
    }

    /**
     * Restores the clip saved by the latest unmatched pushClip and returns its Rect to the pool.
     */
    public static void popClip(final Graphics graphics) {
        if (GraphicsUtil.clipStack.empty()) {
            throw new RuntimeException(
                    "There is no pushed clip rects available");
        }
        final Rect clipRect = (Rect) GraphicsUtil.clipStack.pop();
        setClipTo(graphics, clipRect);
        // Released only after setClipTo has read it, since the pool may hand the same Rect out
        // again.
        GraphicsUtil.clipPool.release(clipRect);
    }

    /**
     * The max check runs before the min check, so when min exceeds max the result is min; for
     * example clamp(5, 10, 3) first gives 3, then 10.
     */
    public static int clamp(final int value, final int min, final int max) {
        int result = value;
        if (result > max) {
            result = max;
        }
        if (result < min) {
            result = min;
        }
        return result;
    }

    /**
     * Clamps to 0..max; for example clampToMax(7, 3) gives 3 and clampToMax(-2, 3) gives 0.
     * moveFocus uses it to stop at the ends of its list.
     */
    public static int clampToMax(final int value, final int max) {
        return clamp(value, 0, max);
    }

    public static int percentOf(final int value, final int total) {
        // Yields 0 to 100; for example 30 of 120 gives 25. A total of 0 throws ArithmeticException.
        return clamp(value, 0, total) * 100 / total;
    }

    /**
     * Outlines the width-by-height area. drawRect covers width + 1 pixels, so passing width - 1
     * keeps a 10-wide border on x0..x0+9. The previous colour is put back afterwards.
     */
    public static void drawRectBorder(final Graphics graphics, final int x0, final int y0, final int rectWidth, final int rectHeight, final int color) {
        final int previousColor = graphics.getColor();
        graphics.setColor(color);
        graphics.drawRect(x0, y0, rectWidth - 1, rectHeight - 1);
        graphics.setColor(previousColor);
    }

    public static void drawRectBorderOf(final Graphics graphics,
            final Rect rect, final int color) {
        drawRectBorder(graphics, rect.left(), rect.top(), rect.width,
                rect.height, color);
    }

    public static void drawRectFilledBorder(final Graphics graphics,
            final Rect rect, final int color, final int border) {
        fillRectWithBorder(graphics, rect.left(), rect.top(), rect.width,
                rect.height, color, border);
    }

    /**
     * Splits the panel at half its height (ratio 50) into two vertical gradient bands eased with
     * curve 2, using the colours written in the call.
     */
    public static void drawGradientPanel(final Graphics graphics, final Rect rect, final int fromColor, final int middleColor, final int toColor, final int ratio) {
        drawGradientRect(graphics, rect.left(), rect.top(), rect.width,
                rect.height, 2583189, 2916276, 2916276, 871291, 50, 2);
    }

    /**
     * Same two-band split at half the height as drawGradientPanel, with curve 0 and the colours
     * written in the call.
     */
    public static void drawShadedRect(final Graphics graphics, final Rect rect, final int topFrom, final int topTo, final int bottomFrom, final int bottomTo, final int ratio) {
        drawGradientRect(graphics, rect.left(), rect.top(), rect.width,
                rect.height, 16163885, 14046232, 13648400, 8855573, 50, 0);
    }

    /**
     * Fills first and outlines second, so the border colour wins on the edge pixels.
     */
    public static void fillRectWithBorder(final Graphics graphics, final int x0, final int y0, final int rectWidth, final int rectHeight, final int fillColor, final int borderColor) {
        fillAlphaRect(graphics, x0, y0, rectWidth, rectHeight, fillColor);
        drawRectBorder(graphics, x0, y0, rectWidth, rectHeight, borderColor);
    }

    // Two vertical gradients: color1..color2 over the first ratio percent of the height, color3..color4 below
    private static void drawGradientRect(final Graphics graphics, final int x0, final int y0, final int rectWidth, final int rectHeight, final int color1, final int color2, final int color3, final int color4, final int ratio, final int curve) {
        Rect clip = null;
        int visibleX = x0;
        int visibleWidth = rectWidth;
        int visibleY = y0;
        int visibleHeight = rectHeight;
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Offsets of the rectangle from the clip origin; for example a clip at 0,0 sized 100 by
        // 100 and x0 -20 with width 50 give xOffset -20, so visibleWidth becomes 30 starting at x
        // 0.
        final int xOffset = x0 - clipX;
        final int yOffset = y0 - clipY;
        // A rectangle starting at or past the clip's right or bottom edge is not drawn.
        final boolean inside = xOffset < clipWidth && yOffset < clipHeight;
        if (!inside) {
            clip = null;
        } else {
            int x1 = xOffset;
            int y1 = yOffset;
            if (xOffset < 0) {
                visibleWidth = rectWidth + xOffset;
                x1 = 0;
                visibleX = clipX;
            }
            if (yOffset < 0) {
                visibleHeight = rectHeight + yOffset;
                y1 = 0;
                visibleY = clipY;
            }
            // A rectangle ending at or before the clip's left or top edge leaves no visible width
            // or height and is skipped.
            if (visibleWidth <= 0 || visibleHeight <= 0) {
                clip = null;
            } else {
                // Trims the far edges so the visible part ends inside the clip.
                if (visibleWidth + x1 > clipWidth) {
                    visibleWidth = clipWidth - x1;
                }
                if (visibleHeight + y1 > clipHeight) {
                    visibleHeight = clipHeight - y1;
                }
                // The pooled Rect carries only the visible area; the finally block returns it even
                // if drawing throws.
                final Rect clipRect = (Rect) GraphicsUtil.clipPool.acquire();
                clipRect.set(visibleX, visibleY, visibleWidth, visibleHeight);
                clip = clipRect;
            }
        }
        if (clip != null) {
            try {
                final int previousFill = graphics.getColor();
                final int clipBottom = clip.bottom();
                // Band boundary: for a 40-pixel rectangle with ratio 50, split is 20, so rows
                // y0..y0+19 use color1..color2 and the rest use color3..color4.
                final int split = rectHeight * ratio / 100;
                final int breakPoint = y0 + split;
                // Last row to draw, limited by both the rectangle's bottom and the clip's bottom.
                final int lastY = min(y0 + rectHeight - 1, clipBottom);
                int pos = clip.top();
                // The first band is drawn only if the visible part starts above breakPoint, and it
                // stops at breakPoint or the clip's bottom, whichever comes first.
                if (pos < breakPoint) {
                    final int amount = min(breakPoint, clipBottom + 1) - pos;
                    // The offset y0 - pos is zero or negative, so the tweens seek to the row's
                    // distance from y0, and with span split - 1 the band's last row reaches
                    // color2. For example y0 0, split 20 and clip top 10 draw 10 rows starting at
                    // step 10 of 19.
                    fillGradientRows(graphics, x0, pos, rectWidth, amount, y0 - pos, split - 1, color1, color2, curve);
                    pos += amount;
                }
                final int total = rectHeight - split;
                if (pos >= breakPoint && pos <= lastY) {
                    // The second band's gradient starts at breakPoint, so a clip top below it
                    // gives a negative offset and a seek into the band.
                    fillGradientRows(graphics, x0, pos, rectWidth, lastY - pos + 1, breakPoint - pos, total - 1, color3, color4, curve);
                }
                graphics.setColor(previousFill);
            } finally {
                GraphicsUtil.clipPool.release(clip);
            }
        }
    }

    /**
     * Fills one-pixel-high rows from y, each in the colour the three channel tweens give for its
     * step. offset moves the start, so a band cut by the clip keeps the colours it would have had
     * unclipped.
     */
    private static void fillGradientRows(final Graphics graphics, final int x, final int y, final int w, final int rows, final int offset, final int span, final int fromColor, final int toColor, final int curve) {
        final int bottomY = y + rows - 1;
        // A row count of zero or less draws nothing and leaves the tweens untouched.
        if (y <= bottomY) {
            GraphicsUtil.redChannel.start(curve, redOf(fromColor), redOf(toColor),
                    span);
            GraphicsUtil.greenChannel.start(curve, greenOf(fromColor),
                    greenOf(toColor), span);
            GraphicsUtil.blueChannel.start(curve, fromColor & 0xFF,
                    toColor & 0xFF, span);
            // Seeks to -offset, the distance of row y from the gradient's first row; at offset 0
            // the tweens stay at their start.
            if (offset != 0) {
                GraphicsUtil.redChannel.seek(-offset);
                GraphicsUtil.greenChannel.seek(-offset);
                GraphicsUtil.blueChannel.seek(-offset);
            }
            // The three tweens are started and seeked together, so the blue tween's position
            // stands for all of them; step then advances by one per row.
            for (int scan = y, step = GraphicsUtil.blueChannel.position; scan <= bottomY; ++scan) {
                graphics
                        .setColor(GraphicsUtil.redChannel.getValue() << 16
                                | GraphicsUtil.greenChannel.getValue() << 8
                                | GraphicsUtil.blueChannel.getValue());
                graphics.fillRect(x, scan, w, 1);
                ++step;
                GraphicsUtil.redChannel.seek(step);
                GraphicsUtil.greenChannel.seek(step);
                GraphicsUtil.blueChannel.seek(step);
            }
        }
    }

    /**
     * Extracts bits 16 to 23; for example 0x123456 gives 0x12, and greenOf gives 0x34 from it.
     */
    private static int redOf(final int color) {
        return color >> 16 & 0xFF;
    }

    private static int greenOf(final int color) {
        return color >> 8 & 0xFF;
    }

    /**
     * Fills with an ARGB colour. With blending off, or with alpha 255, it uses setColor, which
     * ignores the alpha byte. With blending on, alpha 0 draws nothing and any other alpha, for
     * example 0x80FF0000, is blended row by row through drawRGB.
     */
    public static void fillAlphaRect(final Graphics graphics, int left,
            int top, final int rectWidth, final int rectHeight,
            final int color) {
        if (!GraphicsUtil.alphaBlendEnabled || color >>> 24 == 255) { // plain fill for opaque colours
            final int previousColor = graphics.getColor();
            graphics.setColor(color);
            graphics.fillRect(left, top, rectWidth, rectHeight);
            if ((rectWidth > 0) && (rectHeight > 0)) {
                graphics.drawRect(left, top, rectWidth - 1, rectHeight - 1);
            }
            graphics.setColor(previousColor);
            return;
        } else if (color >>> 24 == 0) {
            return;
        }
        final int translateX = graphics.getTranslateX();
        final int translateY = graphics.getTranslateY();
        final int clipX = graphics.getClipX() + translateX;
        final int clipY = graphics.getClipY() + translateY;
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        boolean untranslated = false;
        // The clip maths below uses untranslated coordinates, so any translation is undone, the
        // clip is set again at the same screen area, and the translation is put back at the end.
        if (translateX != 0 || translateY != 0) {
            untranslated = true;
            left += translateX;
            top += translateY;
            graphics.translate(-translateX, -translateY);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        int offsetX = left - clipX;
        int offsetY = top - clipY;
        // A labelled block lets an empty overlap break out while still reaching the translation
        // restore below.
        fill:
        {
            if (offsetX < clipWidth && offsetY < clipHeight) {
                int startX = left;
                int startY = top;
                int sizeWidth = rectWidth;
                int sizeHeight = rectHeight;
                if (offsetX < 0) {
                    sizeWidth += offsetX;
                    startX = clipX;
                    offsetX = 0;
                }
                if (offsetY < 0) {
                    sizeHeight += offsetY;
                    startY = clipY;
                    offsetY = 0;
                }
                if (sizeWidth <= 0 || sizeHeight <= 0) {
                    break fill;
                }
                if (sizeWidth + offsetX > clipWidth) {
                    sizeWidth = clipWidth - offsetX;
                }
                if (sizeHeight + offsetY > clipHeight) {
                    sizeHeight = clipHeight - offsetY;
                }
                // Grown only when a wider row is needed; the buffer is then refilled with the
                // colour on each call, since the colour may differ from the last call.
                if (GraphicsUtil.rowBuffer.length < sizeWidth) {
                    GraphicsUtil.rowBuffer = new int[sizeWidth];
                }
                for (int i = 0; i < sizeWidth; GraphicsUtil.rowBuffer[i++] = color) {
                }
                for (int endY = startY + sizeHeight - 1; startY <= endY; ++startY) {
                    // One row at a time with processAlpha true, so each pixel is blended with what
                    // is already drawn; the scan length is the buffer length.
                    graphics.drawRGB(GraphicsUtil.rowBuffer, 0,
                            GraphicsUtil.rowBuffer.length, startX, startY,
                            sizeWidth, 1, true);
                }
            }
        }
        // Restores the caller's translation only when it was removed above.
        if (untranslated) {
            graphics.translate(translateX, translateY);
        }
    }

    public static void fillRectOf(final Graphics graphics, final Rect rect,
            final int color) {
        fillAlphaRect(graphics, rect.left(), rect.top(), rect.width,
                rect.height, color);
    }

    public static void fillRect(final Graphics graphics, final Rect rect,
            final int color) {
        fillRectOf(graphics, rect, color);
    }

    public static void setAlphaBlendEnabled(final boolean value) {
        GraphicsUtil.alphaBlendEnabled = value;
    }

    /**
     * Replaces the clip with the rectangle, unlike clipTo, which intersects the rectangle with the
     * current clip.
     */
    public static void setClipTo(final Graphics graphics, final Rect rect) {
        graphics.setClip(rect.left(), rect.top(), rect.width, rect.height);
    }

    public static void clipTo(final Graphics graphics, final Rect rect) {
        graphics.clipRect(rect.left(), rect.top(), rect.width, rect.height);
    }

    private static void saveClip(final Graphics graphics, final Rect clipRect) {
        clipRect.setPosition(0, 0);
        clipRect.set(graphics.getClipX(), graphics.getClipY(), graphics
                .getClipWidth(), graphics.getClipHeight());
    }

    /**
     * Tiles the image over the area, clipped to both the area and the current clip. If they do not
     * overlap, nothing is drawn and the clip is left as it is. Otherwise the clip is set to the
     * overlap while drawing and restored from savedClip afterwards.
     */
    public static void tileWithin(final Graphics graphics, int left,
            int top, final int width, final int height,
            final ImageSheet tileImage) {
        saveClip(graphics, GraphicsUtil.savedClip);
        GraphicsUtil.intersectClip.set(left, top, width, height);
        if (Rect.intersect(GraphicsUtil.savedClip, GraphicsUtil.intersectClip,
                GraphicsUtil.intersectClip)) {
            setClipTo(graphics, GraphicsUtil.intersectClip);
            final int tileWidth = tileImage.getWidth();
            final int tileHeight = tileImage.getHeight();
            int startX = GraphicsUtil.intersectClip.left();
            if (startX != left) {
                // Aligns the start down to the tile grid anchored at left, so tiles stay
                // aligned when the clip cuts the area; for example a clip at 25 with origin 10 and
                // tiles 8 wide starts at 24.
                startX = (startX - left) / tileWidth * tileWidth + left;
            }
            int startY = GraphicsUtil.intersectClip.top();
            // Same grid alignment for rows; for example a clip top of 30 with origin 10 and
            // 8-pixel tiles starts at 26.
            if (startY != top) {
                startY = (startY - top) / tileHeight * tileHeight + top;
            }
            final int endX = GraphicsUtil.intersectClip.right();
            final int endY = GraphicsUtil.intersectClip.bottom();
            // Tiles overhanging the right or bottom edge are cut by the clip set above.
            while (startY <= endY) {
                for (int x = startX; x <= endX; x += tileWidth) {
                    tileImage.draw(graphics, x, startY);
                }
                startY += tileHeight;
            }
            setClipTo(graphics, GraphicsUtil.savedClip);
        }
    }

    public static void tileInRect(final Graphics graphics, final Rect rect,
            final ImageSheet tileImage) {
        tileWithin(graphics, rect.left(), rect.top(), rect.width, rect.height,
                tileImage);
    }

    /**
     * Frames 0 to 2 form the top band, 3 to 5 the middle and 6 to 8 the bottom. Top and bottom
     * heights come from frames 0 and 6, and the middle takes what remains. For example height 50
     * with 8-pixel top and bottom gives a 34-pixel middle at top + 8, and if top and bottom
     * overlap the middle is skipped. vertical selects frames through setAltFrame instead of
     * setFrame.
     */
    public static void drawNinePatch(final Graphics graphics, final int left, final int top, final int width, final int height, final ImageSheet image, final boolean vertical) {
        final int topHeight = image.getFrameHeight(0);
        drawHorizontalSlices(graphics, left, top, width, topHeight, image, 0, 1, 2, vertical);
        final int bottomHeight = image.getFrameHeight(6);
        drawHorizontalSlices(graphics, left, top + (height - bottomHeight), width, bottomHeight, image, 6, 7, 8, vertical);
        final int middleHeight = height - (topHeight + bottomHeight);
        if (middleHeight > 0) {
            drawHorizontalSlices(graphics, left, top + topHeight, width, middleHeight, image, 3, 4, 5, vertical);
        }
    }

    public static void drawNinePatchIn(final Graphics graphics, final Rect rect, final ImageSheet image) {
        drawNinePatch(graphics, rect.left(), rect.top(), rect.width,
                rect.height, image, false);
    }

    /**
     * Draws one band: the left frame at its own width on the left edge, the right frame flush
     * against the right edge, and the middle frame tiled between. Each width is read after its
     * frame is selected; for example width 100 with 6-pixel edges leaves an 88-pixel middle at
     * left + 6.
     */
    private static void drawHorizontalSlices(final Graphics graphics, final int left, final int top, final int width, final int height, final ImageSheet image, final int leftFrame, final int middleFrame, final int rightFrame, final boolean turned) {
        selectFrame(image, leftFrame, turned);
        final int leftWidth = image.getWidth();
        tileWithin(graphics, left, top, leftWidth, height, image);
        selectFrame(image, rightFrame, turned);
        final int rightWidth = image.getWidth();
        tileWithin(graphics, left + width - rightWidth, top, rightWidth, height, image);
        selectFrame(image, middleFrame, turned);
        tileWithin(graphics, left + leftWidth, top, width - (leftWidth + rightWidth), height,
                image);
    }

    private static void selectFrame(final ImageSheet image, final int frameIndex,
            final boolean turned) {
        if (turned) {
            image.setAltFrame(frameIndex);
        } else {
            image.setFrame(frameIndex);
        }
    }

    /**
     * Draws a top band from frames 0 to 2 and fills the rest of the height with frames 3 to 5;
     * there is no bottom band.
     */
    public static void drawVerticalFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final ImageSheet image) {
        final int topHeight = image.getFrameHeight(0);
        drawHorizontalSlices(graphics, x, y, width, topHeight, image, 0, 1, 2, false);
        final int restHeight = height - topHeight;
        if (restHeight > 0) {
            drawHorizontalSlices(graphics, x, y + topHeight, width, restHeight, image, 3, 4, 5, false);
        }
    }

    /**
     * Stacks alt frames 0, 1 and 2 vertically, each tiled across the full width; the middle
     * appears only when the height exceeds the top and bottom heights.
     */
    public static void drawThreePart(final Graphics graphics, final int x, final int y, final int width, final int height, final ImageSheet image) {
        final int topHeight = image.getFrameHeight(0);
        final int bottomHeight = image.getFrameHeight(2);
        final int middleHeight = height - (topHeight + bottomHeight);
        image.setAltFrame(0);
        tileWithin(graphics, x, y, width, topHeight, image);
        if (middleHeight > 0) {
            image.setAltFrame(1);
            tileWithin(graphics, x, y + topHeight, width, middleHeight,
                    image);
        }
        image.setAltFrame(2);
        tileWithin(graphics, x, y + (height - bottomHeight), width, bottomHeight,
                image);
    }

    public static void drawThreePartIn(final Graphics graphics,
            final Rect rect, final ImageSheet image) {
        // Draws a nine-patch with turned frames rather than calling drawThreePart.
        drawNinePatch(graphics, rect.left(), rect.top(), rect.width,
                rect.height, image, true);
    }

    /**
     * Tests the rectangle against the current clip, reusing the shared screenClip.
     */
    public static boolean intersectsClip(final Graphics graphics,
            final Rect rect) {
        GraphicsUtil.screenClip.set(graphics.getClipX(), graphics.getClipY(),
                graphics.getClipWidth(), graphics.getClipHeight());
        return GraphicsUtil.screenClip.intersects(rect);
    }

    /**
     * A null value prints as the word null inside the quotes; for example quote(null) gives "null"
     * and quote(new Integer(5)) gives "5".
     */
    public static String quote(final Object value) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append('\"');
        buffer.append(value == null ? null : value.toString());
        buffer.append('\"');
        return buffer.toString();
    }

    public static int max(final int amount1, final int amount2) {
        return amount1 > amount2 ? amount1 : amount2;
    }

    private static int min(final int left, final int right) {
        return left < right ? left : right;
    }

    /**
     * Reorders a container whose children each wrap the real item at index 0. The inner items are
     * sorted with the comparator, the container is emptied and refilled in the new order, and the
     * item that had focus gets it back. The whole step holds Input's lock, and fewer than two
     * children leave the container as it is.
     */
    public static void sortChildren(final Container layout,
            final Comparator zorderComparator) {
        synchronized (Input.getLock()) {
            if (layout.children.size() > 1) {
                final Component[] children = new Component[layout.children.size()];
                for (int pos = 0; pos < children.length; ++pos) {
                    children[pos] = ((Container) layout.getItem(pos)).getItem(0);
                }
                Utils.sort(children, zorderComparator);
                final Component prevFocused = Input.getFocusedItem(layout);
                layout.removeAll();
                layout.addAll(children);
                if (prevFocused != null) {
                    Input.requestFocus(prevFocused);
                }
            }
        }
    }

    /**
     * Returns the number after versionIndex dots; a missing or non-numeric part gives 0. For
     * example part 1 of "3.2" is 2, while part 2 of "3.2" has no digits and yields 0.
     */
    private static int getVersionPart(final int versionIndex, final String version) {
        int pos = 0;
        for (int i = 0; i < versionIndex; ++i) {
            while (pos < version.length()) {
                if (version.charAt(pos) == '.') {
                    ++pos;
                    break;
                } else {
                    ++pos;
                }
            }
        }
        final int dotPos = pos;
        while (pos < version.length() && version.charAt(pos) != '.') {
            ++pos;
        }
        int part = 0;
        try {
            part = Integer.parseInt(version.substring(dotPos, pos));
        } catch (NumberFormatException ex) {}
        return part;
    }

    /**
     * Finds name= in the platform string and returns the characters up to the next ';' or the end,
     * so sw_platform=S60;... gives S60. Returns null when the platform string is null, the name is
     * absent or the value is empty.
     */
    private static String getPlatformProperty(final String name) {
        StringBuffer buffer = null;
        if (GraphicsUtil.platformProperties != null) {
            final String searchString = new StringBuffer().append(name)
                    .append('=').toString();
            final int posName = GraphicsUtil.platformProperties
                    .indexOf(searchString);
            if (posName >= 0) {
                char c;
                for (int pos = posName + searchString.length(); pos < GraphicsUtil.platformProperties
                        .length()
                        && (c = GraphicsUtil.platformProperties.charAt(pos)) != ';'; ++pos) {
                    if (buffer == null) {
                        buffer = new StringBuffer();
                    }
                    buffer.append(c);
                }
            }
        }
        return buffer != null ? buffer.toString() : null;
    }

    // True on Nokia S60 devices with platform version 3.2 or later
    public static boolean isNokiaS60() {
        // Computed once; later calls return the cached answer.
        if (GraphicsUtil.s60Cache == null) {
            if (GraphicsUtil.platformProperties != null
                    && GraphicsUtil.platformProperties.startsWith("Nokia")
                    && "S60".equals(getPlatformProperty("sw_platform"))) {
                final String version =
                        getPlatformProperty("sw_platform_version");
                if (version != null) {
                    final String baseline = "3.2";
                    // Compares the version part by part with 3.2, and the first non-zero
                    // difference decides. For example 5.0 gives differences 2, -2, 0 and counts,
                    // while 3.1 gives 0, -1 and does not.
                    final int[] diffs = new int[3];
                    diffs[0] = getVersionPart(0, version)
                            - getVersionPart(0, baseline);
                    diffs[1] = getVersionPart(1, version)
                            - getVersionPart(1, baseline);
                    diffs[2] = getVersionPart(2, version)
                            -  getVersionPart(2, baseline);
                    int comparison = 0;
                    for (int i = 0; i < diffs.length; ++i) {
                        if (diffs[i] != 0) {
                            comparison = diffs[i] < 0 ? -1 : 1;
                            break;
                        }
                    }
                    if (comparison >= 0) {
                        GraphicsUtil.s60Cache = Boolean.TRUE;
                    }
                }
            }
            // Any failed check, including a missing version, leaves the cache unset until here,
            // where it becomes FALSE.
            if (GraphicsUtil.s60Cache == null) {
                GraphicsUtil.s60Cache = Boolean.FALSE;
            }
        }
        // Identity comparison works because only the Boolean.TRUE and Boolean.FALSE constants are
        // stored.
        return GraphicsUtil.s60Cache == Boolean.TRUE;
    }

}
