/*
 * Renders text in OpenGL by turning each code point into its own small texture plus a display list
 * that draws it as a quad. The constructor rasterises code points 0 to 255 and any extra ones with
 * AWT, using a fallback system font when the main font lacks a glyph. drawString then scales and
 * steps through the string, calling each glyph's list. Code points never built draw as '?'.
 * Construction and destroy issue GL calls, so they need a current OpenGL context.
 */
package utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

public class TrueTypeFont {

    /**
     * Padding in pixels around each glyph, leaving room for the outline stroke and antialiasing.
     */
    private static final int MARGIN = 4;

    /**
     * A 1×1 image whose graphics only hand out FontMetrics. getMetrics changes its font on each
     * call.
     */
    private static final Graphics2D METRICS_GRAPHICS = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY).createGraphics();

    private static FontMetrics getMetrics(Font font){
        METRICS_GRAPHICS.setFont(font);
        return METRICS_GRAPHICS.getFontMetrics();
    }

    /**
     * Smallest power of two not below value, e.g. 37 gives 64, and anything up to 1 gives 1.
     */
    private static int nextPow(int value) {
        int result = 1;
        while (result < value) {
            result <<= 1;
        }
        return result;
    }

    private static int getTextureID(BufferedImage image) {

        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Every texel is white, with the pixel's low RGB byte as alpha. For the gray glyph
                // image that byte is the gray level, so coverage becomes opacity and the current
                // GL color tints the glyph.
                buffer.put(new byte[]{-1, -1, -1});
                buffer.put((byte) image.getRGB(x, y));
            }
        }

        // Flip sets the limit to the written bytes and rewinds to 0, so GL reads from the start.
        buffer.flip();

        int result = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, result);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        // Clamping keeps linear filtering at the quad's edges from sampling the opposite side of
        // the texture.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);

        // The RGBA bytes are stored as luminance plus alpha, keeping the white and the coverage.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_LUMINANCE_ALPHA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);

        return result;
    }

    private static Font[] getFonts() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
    }

    /**
     * One glyph's texture and display list, with its advance width and its font's ascent and
     * descent in pixels.
     */
    private static class CharStruct {

        private final int ID_TEXTURE, ID_LIST;
        private final int WIDTH;
        private final int POS_HEIGHT;
        private final int NEG_HEIGHT;

        private CharStruct(int texture, int width, int posHeight, int negHeight, int textureWidth, int textureHeight) {

            ID_TEXTURE = texture;
            WIDTH = width;
            POS_HEIGHT = posHeight;
            NEG_HEIGHT = negHeight;

            // The compiled list binds the texture and draws a quad with the origin at the
            // baseline's left end and y pointing up. The quad extends MARGIN beyond the glyph box
            // on every side.
            ID_LIST = GL11.glGenLists(1);
            GL11.glNewList(ID_LIST, GL11.GL_COMPILE);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            GL11.glBegin(GL11.GL_QUADS);

            // Texture coordinates cover only the used part of the power-of-two texture. For
            // example, width 10 with MARGIN 4 fills 18 of 32 texels, so charX is 0.5625.
            float charX = (float)(WIDTH+2*MARGIN)/textureWidth;
            float charY = (float)(POS_HEIGHT+NEG_HEIGHT+2*MARGIN)/textureHeight;

            // Image row 0 is uploaded first, so t=0 maps to the top edge at POS_HEIGHT+MARGIN.
            GL11.glTexCoord2f(0f, 0f);
            GL11.glVertex2i(-MARGIN, +POS_HEIGHT+MARGIN);
            GL11.glTexCoord2f(charX, 0f);
            GL11.glVertex2i(+WIDTH+MARGIN, +POS_HEIGHT+MARGIN);
            GL11.glTexCoord2f(charX, charY);
            GL11.glVertex2i(+WIDTH+MARGIN, -NEG_HEIGHT-MARGIN);
            GL11.glTexCoord2f(0f, charY);
            GL11.glVertex2i(-MARGIN, -NEG_HEIGHT-MARGIN);

            GL11.glEnd();
            GL11.glEndList();
        }

        private void render() {
            GL11.glCallList(ID_LIST);
        }

        private void destroy() {
            GL11.glDeleteLists(ID_LIST, 1);
            GL11.glDeleteTextures(ID_TEXTURE);
        }
    }

    /**
     * Lookups of code points never built fall back to the '?' glyph, which the constructor always
     * builds among 0 to 255.
     */
    private final Map<Integer, CharStruct> CHAR_MAP = new HashMap<Integer, CharStruct>() {
        @Override
        public CharStruct get(Object key) {
            if (containsKey(key)) {
                return super.get(key);
            } else {
                return super.get((int) '?');
            }
        }
    };

    private final Font MAIN_FONT;
    private final boolean OUTLINE;

    protected TrueTypeFont(Font mainFont, int size, boolean outline, Set<Integer> moreChars) {
        MAIN_FONT = mainFont.deriveFont((float)size);
        OUTLINE = outline;

        for (int character : moreChars) {
            CHAR_MAP.put(character, getCharStruct(character));
        }

        for (int i = 0;  i < 256; i++) {
            CHAR_MAP.put(i, getCharStruct(i));
        }
    }

    public void drawString(String text, float height, boolean centered, Map<Integer, ReadableColor> colorMap) {
        if (text.isEmpty()) {
            return;
        }
        GL11.glPushMatrix();

        // Centring uses the summed advance widths and the largest ascent and descent across the
        // string. It scales so that ascent plus descent equals height.
        if (centered) {
            int width = 0;
            int ascend = Integer.MIN_VALUE;
            int descend = Integer.MIN_VALUE;

            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                int character = text.codePointAt(i);
                CharStruct struct = CHAR_MAP.get(character);
                width += struct.WIDTH;
                ascend = Math.max(ascend, struct.POS_HEIGHT);
                descend = Math.max(descend, struct.NEG_HEIGHT);
            }

            float realHeight = (float) (ascend + descend);
            float ratio = height / realHeight;

            GL11.glScalef(ratio, ratio, 1f);
            // Example: ascent 20, descent 5 and height 50 give ratio 2. The y shift of -12.5 + 5 =
            // -7.5 puts the baseline there, so the box spans -12.5 to 12.5 and is centred on the
            // origin, as is the width.
            GL11.glTranslatef(width / -2f, realHeight / -2f + descend, 0f);

        } else {
            // Here the baseline stays at the origin, and the tallest ascent in the string is
            // scaled to height.
            float ratio = height / getAscend(text);
            GL11.glScalef(ratio, ratio, 1f);
        }

        int end = text.length() - 1;

        // Steps by code point, so a surrogate pair draws one glyph.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            // colorMap keys are UTF-16 indexes into text. A color set here stays in effect for
            // later glyphs until another key matches.
            if (colorMap.containsKey(i)) {
                ReadableColor color = colorMap.get(i);
                GL11.glColor4f(color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f, color.getAlpha()/255f);
            }
            CharStruct struct = CHAR_MAP.get(text.codePointAt(i));
            struct.render();
            // Advancing by the glyph's width moves the origin to the next glyph's baseline. The
            // matrix push and pop undo all of this afterwards.
            if (i < end) {
                GL11.glTranslatef(struct.WIDTH, 0f, 0f);
            }
        }

        GL11.glPopMatrix();
    }

    /**
     * Frees every glyph's display list and texture.
     */
    public void destroy() {
        for (Integer character : CHAR_MAP.keySet()) {
            CHAR_MAP.get(character).destroy();
        }
    }

    private int getAscend(String text) {
        int posMax = Integer.MIN_VALUE;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int character = text.codePointAt(i);
            CharStruct struct = CHAR_MAP.get(character);
            // Heights come from font metrics, not from the glyph, so this is the largest ascent
            // among the fonts used in the string.
            posMax = Math.max(posMax, struct.POS_HEIGHT);
        }
        return posMax;
    }

    private Font getFont(int character) {
        if (MAIN_FONT.canDisplay(character)) {
            return MAIN_FONT;
        }

        // Installed fonts are listed again on every call. The first one that can display the code
        // point is resized to the main font's style and size. If none can, the main font is
        // returned anyway.
        for (Font currentFont : getFonts()) {
            if (currentFont.canDisplay(character)) {
                return currentFont.deriveFont(MAIN_FONT.getStyle(), MAIN_FONT.getSize2D());
            }
        }

        return MAIN_FONT;
    }

    private CharStruct getCharStruct(int character) {
        Font font = getFont(character);
        FontMetrics metrics = getMetrics(font);
        int charWidth = metrics.charWidth(character);
        // Image size is the padded glyph box rounded up to powers of two, e.g. width 10 with
        // MARGIN 4 gives 32.
        int width = nextPow(charWidth+2*MARGIN);
        int posHeight = metrics.getAscent();
        int negHeight = metrics.getDescent();
        int height = nextPow(posHeight+negHeight+2*MARGIN);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D gDraw = image.createGraphics();
        gDraw.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gDraw.setColor(Color.WHITE);
        // Shifting by MARGIN and drawing at y=posHeight puts the baseline posHeight below the
        // padded top, matching the quad built in CharStruct.
        gDraw.translate(MARGIN, MARGIN);

        String display = new String(Character.toChars(character));
        if (OUTLINE) {
            FontRenderContext context = gDraw.getFontRenderContext();
            GlyphVector gv = font.createGlyphVector(context, display);
            // The outline option strokes the glyph's shape 2 pixels wide instead of filling it.
            Shape shape = gv.getOutline(0f, posHeight);
            gDraw.setStroke(new BasicStroke(2f));
            gDraw.draw(shape);
        } else {
            gDraw.setFont(font);
            gDraw.drawString(display, 0, posHeight);
        }
        gDraw.dispose();
        // The stored width is the unpadded advance, which drawString uses to step between glyphs.
        return new CharStruct(getTextureID(image), charWidth, posHeight, negHeight, width, height);
    }

}
