/*
 * Draws textures, regions, text and shapes with a top-left origin. Each draw adds the translate
 * offsets and flips y against viewportHeight, then hands off to the base SpriteBatch or to a
 * ShapeRenderer. Shape drawing pauses the sprite batch with super.end(), draws under the camera
 * given to setCamera, and resumes with super.begin(), so setCamera and setViewportSize must come
 * before any drawing. Clipping uses the GL scissor test, scaled by GameState scale and the scissor
 * offset; begin() resets offsets and clip state, and end() turns scissoring off. The fonts are
 * static and shared by all instances: the constructor loads them, and setFont or scaleFonts scale
 * them from a TextStyle's padding.
 */
package com.nordelor.marble2.font;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.debug.DebugFlags;
import com.nordelor.marble2.gdx.graphics.fonts.GameFont;

/**
 * Drawing state such as offsets, color and clip is per instance, while the four fonts are static
 * and shared.
 */
public class FontBatch extends SpriteBatch {
    public static GameFont fontFallback;
    public static GameFont fontBold;
    public static GameFont fontItalic;
    public static GameFont fontDefault;
    /**
     * Read by the constructor: when true, fontFallback is loaded from the base name plus "1" files
     * if it is still null; otherwise it becomes the same object as fontDefault.
     */
    public static boolean useAltFont;
    private static String fontBaseName = "font";
    private static String fontBoldName = "font_bold";
    private static String fontItalicName = "font_italic";
    private static String fontAltName = "font1";
    /**
     * Current translation added to every y; begin() resets it to originY and translate() adds to
     * it.
     */
    public int offsetY;
    private OrthographicCamera camera;
    /**
     * Pixel offset added to the scissor rectangle in clip(); it is set together with the scissor
     * scale by setScissorOffset.
     */
    private int scissorX;
    private int scissorY;
    /**
     * The clip fields hold the current clip already offset and flipped, so clipY is the bottom
     * edge in bottom-up coordinates.
     */
    private int clipHeight;
    private int clipWidth;
    private int clipX;
    private int clipY;
    private TextStyle currentFont;
    /**
     * Only one level is saved: each clip() call overwrites these with the clip it replaces.
     */
    private int savedClipHeight;
    private int savedClipWidth;
    private int savedClipX;
    private int savedClipY;
    private int viewportHeight;
    private int viewportWidth;
    /**
     * Last packed ARGB value given to setColor(int) or applyColor; clip() saves and restores it
     * around its debug outline.
     */
    public int color;
    /**
     * Base offset that begin() copies into offsetX/offsetY; clip() treats a clip at minus this
     * origin that covers the viewport as full screen.
     */
    public int originX;
    public int originY;
    public int offsetX;
    /**
     * Color components used for shapes, text and the iOS fill; both setColor variants and
     * applyColor keep them in step.
     */
    public float colorRed = 1.0F;
    public float colorGreen = 1.0F;
    public float colorBlue = 1.0F;
    public float colorAlpha = 1.0F;
    private TextStyle defaultStyle = new TextStyle(null);
    /**
     * Reused by every drawImageRegion call, which resets both its texture and bounds each time.
     */
    private TextureRegion tempRegion = new TextureRegion();
    /**
     * Multiplies only the size passed to the draw overrides, never the position; text and shapes
     * ignore it.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    /**
     * Extra factors applied to the scissor rectangle on top of the GameState scale.
     */
    private float scissorScaleX = 1.0F;
    private float scissorScaleY = 1.0F;
    private ShapeRenderer shapes = new ShapeRenderer();
    /**
     * A 2x2 white texture used by the iOS fillRect path, where the batch tint alone gives the fill
     * its color.
     */
    private Texture whiteTexture = new Texture(2, 2, Pixmap.Format.RGBA8888);
    private Pixmap whitePixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
    /**
     * Set when the default .fnt cannot be resolved; drawString then only logs an error.
     */
    private boolean fontMissing;

    public FontBatch() {
        // The pixmap is filled white and uploaded so any tint applied to whiteTexture shows as
        // that exact color.
        whitePixmap.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        whitePixmap.fillRectangle(0, 0, 2, 2);
        whiteTexture.draw(whitePixmap, 0, 0);
        // A null from resolveDefault ends construction here, leaving every static font unchanged.
        if (FileResolver.resolveDefault(GameConfig.fontPath + fontBaseName + ".fnt") == null) {
            fontMissing = true;
            Gdx.app.error("engine", GameConfig.fontPath + fontBaseName + ".fnt");
            Gdx.app.error("engine", "Warning! no font file! unable to drawString");
            return;
        }

        // Because fontDefault is static, later instances reuse the one already loaded instead of
        // loading it again.
        if (fontDefault == null && FileResolver.resolveDefault(GameConfig.fontPath + fontBaseName + ".fnt").exists()) {
            Texture texture = new Texture(FileResolver.resolveDefault(GameConfig.fontPath + fontBaseName + ".png"));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            fontDefault = new GameFont(FileResolver.resolveDefault(GameConfig.fontPath + fontBaseName + ".fnt"), new TextureRegion(texture), false);
            if (!GameState.useItalicFont) {
                fontItalic = fontDefault;
            }
        }

        // The italic and bold fonts are loaded from the font_italic and font_bold files each time
        // an instance is built.
        Texture texture = new Texture(FileResolver.resolveDefault(GameConfig.fontPath + fontItalicName + ".png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontItalic = new GameFont(FileResolver.resolveDefault(GameConfig.fontPath + fontItalicName + ".fnt"), new TextureRegion(texture),
                false);
        if (!GameState.useBoldFont) {
            fontBold = fontDefault;
        }

        Texture boldTexture = new Texture(FileResolver.resolveDefault(GameConfig.fontPath + fontBoldName + ".png"));
        boldTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontBold = new GameFont(FileResolver.resolveDefault(GameConfig.fontPath + fontBoldName + ".fnt"), new TextureRegion(boldTexture),
                false);
        if (!useAltFont) {
            fontFallback = fontDefault;
        }

        // With useAltFont, the "1" font files are loaded only while no fallback exists; otherwise
        // the fallback is fontDefault itself, so scaling one also scales the other.
        if (useAltFont) {
            if (fontFallback == null) {
                Texture altTexture = new Texture(FileResolver.resolveDefault(GameConfig.fontPath + fontBaseName + "1.png"));
                altTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                fontFallback = new GameFont(FileResolver.resolveDefault(GameConfig.fontPath + fontBaseName + "1.fnt"), new TextureRegion(altTexture),
                        false);
            }
        } else {
            fontFallback = fontDefault;
        }

    }

    /**
     * Static form of setFont without storing the style. Padding 16 maps to scale 1.5, 0 to 1.0 and
     * 32 to lineHeight divided by each font's base height; any other padding leaves the scales
     * unchanged.
     */
    public static void scaleFonts(TextStyle style) {
        if (style.getPadding() == 16) {
            fontDefault.setScale(1.5F);
            fontItalic.setScale(1.5F);
            fontBold.setScale(1.5F);
            fontFallback.setScale(1.5F);
        } else if (style.getPadding() == 0) {
            fontDefault.setScale(1.0F);
            fontItalic.setScale(1.0F);
            fontBold.setScale(1.0F);
            fontFallback.setScale(1.0F);
        } else if (style.getPadding() == 8) {
            fontDefault.setScale(0.5F);
            fontItalic.setScale(0.5F);
            fontBold.setScale(0.5F);
            fontFallback.setScale(0.5F);
        } else if (style.getPadding() == 32) {
            fontDefault.setScale(style.getLineHeight() / fontDefault.getBaseHeight());
            fontItalic.setScale(style.getLineHeight() / fontItalic.getBaseHeight());
            fontBold.setScale(style.getLineHeight() / fontBold.getBaseHeight());
            fontFallback.setScale(style.getLineHeight() / fontFallback.getBaseHeight());
        }

    }

    /**
     * Affects only the draw overrides, which multiply width and height by these factors.
     */
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Keeps the float color fields and the shape renderer in step with the batch tint.
     */
    @Override
    public void setColor(float red, float green, float blue, float alpha) {
        super.setColor(red, green, blue, alpha);
        this.colorRed = red;
        this.colorGreen = green;
        this.colorBlue = blue;
        this.colorAlpha = alpha;
        // Field initializers run after the SpriteBatch constructor, so a setColor call made from
        // there would find shapes still null.
        if (shapes != null) {
            shapes.setColor(red, green, blue, alpha);
        }

    }

    public void drawArc(float x, float y, float radius, float height, int startAngle, int endAngle) {
        // super.end()/super.begin() are called rather than the overrides here. So the scissor test
        // set by clip() stays on, and offsetX/offsetY are not reset to the origin.
        super.end();

        // normalize the angles so that startAngle <= endAngle <= startAngle + 360
        for (; startAngle > 360; startAngle -= 360) {
            ;
        }

        for (; startAngle < 0; startAngle += 360) {
            ;
        }

        // Example: startAngle -90 and endAngle 45 become 270 and 405, a 135 degree sweep.
        for (; endAngle < startAngle; endAngle += 360) {
            ;
        }

        for (; endAngle > startAngle + 360; endAngle -= 360) {
            ;
        }

        float drawX = x + offsetX;
        float drawY = offsetY + y;
        // Turns the top-down y into the camera's bottom-up y, measured from the bottom of a box of
        // the given height.
        float flippedY = viewportHeight - drawY - height;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
        shapes.arc(drawX, flippedY, radius, startAngle, Math.abs(endAngle - startAngle));
        shapes.end();
        super.begin();
    }

    /**
     * Unpacks ARGB: bits 16-23 red, 8-15 green, 0-7 blue, 24-31 alpha. Example: 0xFF8000 gives red
     * 1.0, green 128/255, blue 0, and alpha 1.0 because alpha 0 counts as opaque. Unlike
     * applyColor, it leaves the batch tint unchanged, so textures keep their tint while shapes and
     * text take the new color.
     */
    public void setColor(int color) {
        this.color = color;
        colorRed = (color >> 16 & 255) / 255.0F;
        colorGreen = (color >> 8 & 255) / 255.0F;
        colorBlue = (color >> 0 & 255) / 255.0F;
        colorAlpha = (color >> 24 & 255) / 255.0F;
        if (colorAlpha == 0.0F) {
            colorAlpha = 1.0F;
        }

        if (shapes != null) {
            shapes.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
        }

    }

    /**
     * Only clip() calls made after this one use the new values.
     */
    public void setScissorOffset(int x, int y, float scaleX, float scaleY) {
        scissorX = x;
        scissorY = y;
        scissorScaleX = scaleX;
        scissorScaleY = scaleY;
    }

    /**
     * x and y are top-left coordinates relative to the current offset. Example with viewportHeight
     * 480, offset 0, unit scales and no scissor offset: clip(10, 20, 100, 50) stores clipY
     * 480-20-50=410 and calls glScissor(10, 410, 100, 50).
     */
    public void clip(int x, int y, int width, int height) {
        savedClipX = clipX;
        savedClipY = clipY;
        savedClipWidth = clipWidth;
        savedClipHeight = clipHeight;
        // super.begin() rather than begin(), so offsetX/offsetY keep any translate().
        end();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        super.begin();
        int drawX = offsetX + x;
        int drawY = offsetY + y;
        int flippedY = viewportHeight - drawY - height;
        clipX = drawX;
        clipY = flippedY;
        clipWidth = width;
        clipHeight = height;
        // a clip covering the whole viewport needs no scissor test
        if (drawX == -originX && flippedY == -originY && width == viewportWidth && height == viewportHeight) {
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        } else {
            if (DebugFlags.debugLines) {
                // setColor(int) overwrites the fields the outline uses, so the caller's color is
                // saved and put back afterwards; 16777215 reads as opaque white because alpha 0
                // counts as 1.
                int savedColor = color;
                setColor(16777215);
                drawRect((int) (drawX * GameState.scaleX), (int) (y * GameState.scaleY), (int) (width * GameState.scaleX),
                        (int) (height * GameState.scaleY));
                setColor(savedColor);
            }

            // GameState scale converts virtual coordinates to screen pixels, then the scissor
            // scale and the pixel offset are applied.
            Gdx.gl.glScissor(scissorX + (int) (drawX * GameState.scaleX * scissorScaleX),
                    scissorY + (int) (flippedY * GameState.scaleY * scissorScaleY), (int) (width * GameState.scaleX * scissorScaleX),
                    (int) (height * GameState.scaleY * scissorScaleY));
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        }
    }

    /**
     * The camera's combined matrix is used for every ShapeRenderer draw, so this must be set
     * before any shape, line or fill is drawn.
     */
    public void setCamera(OrthographicCamera camera) {
        this.camera = camera;
    }

    /**
     * The flip uses the unscaled height, so scaleY changes the size while the bottom edge stays at
     * the flipped position.
     */
    @Override
    public void draw(Texture texture, float x, float y, float width, float height) {
        float drawX = x + offsetX;
        float drawY = offsetY + y;
        super.draw(texture, drawX, viewportHeight - drawY - height, width * scaleX, height * scaleY);
    }

    /**
     * Vertices go to the base batch unchanged, with no offset or flip; callers supply final
     * coordinates.
     */
    @Override
    public void draw(Texture texture, float[] vertices, int offset, int count) {
        super.draw(texture, vertices, offset, count);
    }

    /**
     * Every region draw in this class goes through this override, so each one gets the offset, the
     * y flip and the batch scale multiplied into its scale factors.
     */
    @Override
    public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleXFactor, float scaleYFactor, float rotation) {
        float drawX = x + offsetX;
        float drawY = offsetY + y;
        super.draw(region, drawX, viewportHeight - drawY - height, originX, originY, width, height, scaleXFactor * scaleX, scaleYFactor * scaleY, rotation);
    }

    /**
     * Anchor bits: 32 puts y at the bottom edge, 2 at the vertical centre, 8 puts x at the right
     * edge, 1 at the horizontal centre; otherwise top-left. 0 becomes 20, which sets none of these
     * bits. Example: align 3 at (100, 100) with size 40x20 draws at (80, 90).
     */
    public void drawImage(TextureSlice slice, float x, float y, float width, float height, int align) {
        if (align == 0) {
            align = 20;
        }

        float drawY = (align & 32) != 0 ? y - height : (align & 2) != 0 ? y - 0.5F * height : y;
        float drawX = (align & 8) != 0 ? x - width : (align & 1) != 0 ? x - 0.5F * width : x;
        draw(slice.region, drawX, drawY, 0.0F, 0.0F, width, height, 1.0F, 1.0F, 0.0F);
    }

    /**
     * Rotation uses origin (0, 0), which is the quad's bottom-left corner after the flip.
     */
    public void drawImageRotated(TextureSlice slice, float x, float y, float width, float height, int align, float rotation) {
        if (align == 0) {
            align = 20;
        }

        float drawY = (align & 32) != 0 ? y - height : (align & 2) != 0 ? y - 0.5F * height : y;
        float drawX = (align & 8) != 0 ? x - width : (align & 1) != 0 ? x - 0.5F * width : x;
        draw(slice.region, drawX, drawY, 0.0F, 0.0F, width, height, 1.0F, 1.0F, rotation);
    }

    /**
     * Uses the slice's own size; centring halves with >>> 1, so odd sizes round down (width 41
     * shifts by 20).
     */
    public void drawImageAligned(TextureSlice slice, float x, float y, int align) {
        if (align == 0) {
            align = 20;
        }

        float drawY = (align & 32) != 0 ? y - slice.getHeight() : (align & 2) != 0 ? y - (slice.getHeight() >>> 1) : y;
        float drawX = (align & 8) != 0 ? x - slice.getWidth() : (align & 1) != 0 ? x - (slice.getWidth() >>> 1) : x;
        draw(slice.region, drawX, drawY, 0.0F, 0.0F, slice.getWidth(), slice.getHeight(), 1.0F, 1.0F, 0.0F);
    }

    /**
     * x and y are texel offsets inside the slice's region that pick a width by height
     * sub-rectangle; posX and posY are where it is drawn.
     */
    public void drawImageRegion(TextureSlice slice, float x, float y, int width, int height, int orientation, float posX, float posY, int align) {
        // Setting the whole texture first gives tempRegion the slice's texture before the integer
        // bounds are applied.
        tempRegion.setRegion(slice.texture);
        tempRegion.setRegion((int) (slice.region.getRegionX() + x), (int) (slice.region.getRegionY() + y), width, height);
        if (align == 0) {
            align = 20;
        }

        // Same anchor bits as drawImage, using integer halving of the size.
        if ((align & 32) != 0) {
            posY -= (float) height;
        } else if ((align & 2) != 0) {
            posY -= (float) (height >>> 1);
        }

        if ((align & 8) != 0) {
            posX -= (float) width;
        } else if ((align & 1) != 0) {
            posX -= (float) (width >>> 1);
        }

        // orientation selects one of the eight mirror/rotation transforms
        switch (orientation) {
            case 0:
                draw(tempRegion, posX, posY, 0.0F, 0.0F, (float) width, (float) height, 1.0F, 1.0F, 0.0F);
                break;
            case 1:
                // With origin (0, 0), mirroring and rotation pivot on the quad's corner, so each
                // case other than 0 shifts posX, posY or both by width or height.
                draw(tempRegion, posX, posY - (float) height, 0.0F, 0.0F, (float) width, (float) height, -1.0F, 1.0F, 180.0F);
                break;
            case 2:
                draw(tempRegion, posX + (float) width, posY, 0.0F, 0.0F, (float) width, (float) height, -1.0F, 1.0F, 0.0F);
                break;
            case 3:
                draw(tempRegion, posX + (float) width, posY - (float) height, 0.0F, 0.0F, (float) width, (float) height, 1.0F, 1.0F, 180.0F);
                break;
            case 4:
                draw(tempRegion, posX + (float) height, posY - (float) height, 0.0F, 0.0F, (float) width, (float) height, -1.0F, 1.0F, 90.0F);
                break;
            case 5:
                draw(tempRegion, posX, posY - (float) height, 0.0F, 0.0F, (float) width, (float) height, 1.0F, 1.0F, 270.0F);
                break;
            case 6:
                draw(tempRegion, posX + (float) height, (float) width + posY - (float) height, 0.0F, 0.0F, (float) width, (float) height, 1.0F, 1.0F, 90.0F);
                break;
            case 7:
                draw(tempRegion, posX, (float) width + posY - (float) height, 0.0F, 0.0F, (float) width, (float) height, -1.0F, 1.0F, 270.0F);
        }

    }

    public void drawString(String text, float x, float y, int align) {
        // This check runs on every call, so each string drawn without a font logs again.
        if (fontMissing) {
            Gdx.app.error("engine", "[drawString]Warning! no font file! unable to drawString");
        } else {
            TextStyle style = getFont();
            float drawX = offsetX + x;
            float drawY = offsetY + y;
            float right = style.getScaledWidth() + drawX;
            float top = style.getScaledHeight() + drawY;
            // The font color is set on each call from the color fields, so text follows
            // setColor(int) even though that leaves the batch tint alone.
            style.font.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
            float textWidth = style.measureString(text);
            float lineHeight = style.getFontHeight();
            float flippedY = (float) viewportHeight + lineHeight - top;
            // Vertical anchor: bit 16 moves the baseline down a full line height and bit 2 by
            // half; bit 8 right-aligns by the measured width and bit 1 centres it.
            float baseY = (align & 16) != 0 ? flippedY - lineHeight : (align & 2) != 0 ? flippedY - lineHeight * 0.5F : flippedY;
            if ((align & 8) != 0) {
                right -= textWidth;
            } else if ((align & 1) != 0) {
                right -= textWidth * 0.5F;
            }

            style.font.draw(this, text, right, baseY + lineHeight - style.font.getAscent(), style.spacing);
        }
    }

    /**
     * true gives additive blending (source alpha, one); false gives ordinary alpha blending; it
     * applies to sprites drawn afterwards.
     */
    public void setBlend(boolean enabled) {
        if (enabled) {
            setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        } else {
            setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }

    }

    /**
     * Both endpoints are offset and flipped with no height term, since a line has no extent.
     */
    public void drawLine(float x1, float y1, float x2, float y2) {
        super.end();
        float drawX1 = offsetX + x1;
        float drawY1 = offsetY + y1;
        float drawX2 = offsetX + x2;
        float drawY2 = offsetY + y2;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
        shapes.line(drawX1, viewportHeight - drawY1, drawX2, viewportHeight - drawY2);
        shapes.end();
        super.begin();
    }

    public void fillArc(float x, float y, float radius, float height, int startAngle, int endAngle) {
        super.end();

        // normalize the angles so that startAngle <= endAngle <= startAngle + 360
        for (; startAngle > 360; startAngle -= 360) {
            ;
        }

        for (; startAngle < 0; startAngle += 360) {
            ;
        }

        for (; endAngle < startAngle; endAngle += 360) {
            ;
        }

        for (; endAngle > startAngle + 360; endAngle -= 360) {
            ;
        }

        float drawX = x + offsetX;
        float drawY = offsetY + y;
        // Unlike drawArc, height is not subtracted, so the centre sits at the flipped (x, y)
        // itself.
        float flippedY = viewportHeight - drawY;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
        shapes.arc(drawX, flippedY, radius, startAngle, Math.abs(endAngle - startAngle));
        shapes.end();
        super.begin();
    }

    /**
     * Same unpacking as setColor(int), but it also sets the batch tint, so textures drawn
     * afterwards are tinted too.
     */
    public void applyColor(int color) {
        this.color = color;
        colorRed = (color >> 16 & 255) / 255.0F;
        colorGreen = (color >> 8 & 255) / 255.0F;
        colorBlue = (color >> 0 & 255) / 255.0F;
        colorAlpha = (color >> 24 & 255) / 255.0F;
        if (colorAlpha == 0.0F) {
            colorAlpha = 1.0F;
        }

        setColor(colorRed, colorGreen, colorBlue, colorAlpha);
        if (shapes != null) {
            shapes.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
        }

    }

    /**
     * The height is the axis every y flip uses, and begin() uses both values as the full clip;
     * they should match the camera's view.
     */
    public void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * Scales the static fonts, so the change applies to every FontBatch. Padding 8 sets all four
     * fonts to 0.5.
     */
    public void setFont(TextStyle style) {
        // The stored style is what getFont returns and what drawString uses; the scale mapping
        // matches scaleFonts.
        currentFont = style;
        if (style.getPadding() == 16) {
            fontDefault.setScale(1.5F);
            fontItalic.setScale(1.5F);
            fontBold.setScale(1.5F);
            fontFallback.setScale(1.5F);
        } else if (style.getPadding() == 0) {
            fontDefault.setScale(1.0F);
            fontItalic.setScale(1.0F);
            fontBold.setScale(1.0F);
            fontFallback.setScale(1.0F);
        } else if (style.getPadding() == 8) {
            fontDefault.setScale(0.5F);
            fontItalic.setScale(0.5F);
            fontBold.setScale(0.5F);
            fontFallback.setScale(0.5F);
        } else if (style.getPadding() == 32) {
            fontDefault.setScale(style.getLineHeight() / fontDefault.getBaseHeight());
            fontItalic.setScale(style.getLineHeight() / fontItalic.getBaseHeight());
            fontBold.setScale(style.getLineHeight() / fontBold.getBaseHeight());
            fontFallback.setScale(style.getLineHeight() / fontFallback.getBaseHeight());
        }

    }

    @Override
    public void begin() {
        super.begin();
        offsetX = originX;
        offsetY = originY;
        clipX = -originX;
        clipY = -originY;
        clipWidth = viewportWidth;
        clipHeight = viewportHeight;
    }

    public void drawRect(float x, float y, float width, float height) {
        // The outline is drawn by the shape renderer, so queued sprites are flushed first and
        // batching resumes afterwards.
        super.end();
        float drawX = offsetX + x;
        float drawY = offsetY + y;
        float flippedY = viewportHeight - drawY - height;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
        shapes.rect(drawX, flippedY, width, height);
        shapes.end();
        super.begin();
    }

    /**
     * The offsets add up until the next begin(); to undo a translation, translate by the negated
     * amounts.
     */
    public void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
    }

    @Override
    public void end() {
        // Flushing comes before disabling the scissor, so queued sprites are still clipped;
        // whatever draws next starts unclipped.
        super.end();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    public void fillRect(float x, float y, float width, float height) {
        // On iOS the fill stays inside the sprite batch as a tinted texture; other platforms pause
        // the batch and use the shape renderer.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            // fill by drawing a tinted texture instead of using the shape renderer
            float drawX = x + offsetX;
            float drawY = y + offsetY;
            // The texture stays white, so only the tint colors the fill and each queued fill keeps
            // its own color.
            whitePixmap.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            whitePixmap.fillRectangle(0, 0, 2, 2);
            whiteTexture.draw(whitePixmap, 0, 0);
            super.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
            super.draw(whiteTexture, drawX, viewportHeight - drawY - height, width, height);
            // The tint is reset to white so later sprite draws are not tinted with the fill color.
            super.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        } else {
            super.end();
            float drawX = offsetX + x;
            float drawY = offsetY + y;
            float flippedY = viewportHeight - drawY - height;
            Gdx.gl.glEnable(GL20.GL_BLEND);
            shapes.setProjectionMatrix(camera.combined);
            shapes.begin(ShapeRenderer.ShapeType.Filled);
            shapes.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
            shapes.rect(drawX, flippedY, width, height);
            shapes.end();
            super.begin();
        }

    }

    public void clipRounded(float x, float y, float width, float height) {
        // Casting drops the fractional parts toward zero, and a plain rectangular clip is applied.
        clip((int) x, (int) y, (int) width, (int) height);
    }

    /**
     * Goes back exactly one level, to the values saved by the last clip() call. These are already
     * offset and flipped, so they are turned back into clip() arguments.
     */
    public void restoreClip() {
        // Example with viewportHeight 480 and offset 0: saved clip (10, 410, 100, 50) becomes
        // clip(10, 20, 100, 50). This call saves the current clip in turn, so calling it twice
        // toggles between two clips.
        clip(savedClipX - offsetX, viewportHeight - savedClipY - savedClipHeight - offsetY, savedClipWidth, savedClipHeight);
    }

    public TextStyle getFont() {
        // With no style set yet, falls back to TextStyle.getDefault().
        return currentFont != null ? currentFont : TextStyle.getDefault();
    }

    public void resetClip() {
        // Clips to the viewport size at the current offset; the scissor is disabled only when this
        // passes the full-viewport test in clip().
        clip(0, 0, viewportWidth, viewportHeight);
    }
}
