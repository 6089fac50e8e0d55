/*
 * Wraps an LCDUI Image and packs its size and flags into one int: width in bits 0-11, height in
 * bits 12-23, and flag bits from 24 up. Images come from encoded bytes, an existing Image, or an
 * ARGB copy of another sprite's top-left region.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    public Image image;
    int dimensions;

    public final int getWidth() {
        return dimensions & 0xFFF;
    }

    public final int getHeight() {
        return (dimensions & 0xFFF000) >>> 12;
    }

    private void setSize(int width, int height) {
        dimensions = width | height << 12;
    }

    /**
     * flag must be 0 to 7 to land in bits 24 to 31; isLoaded becomes true once any flag is set.
     */
    private void setFlag(int flag) {
        dimensions |= (1 << (flag + 24));
    }

    public final boolean isLoaded() {
        return (dimensions & 0xFF000000) != 0;
    }

    protected Sprite() {
    }

    protected Sprite(Image source) {
        image = source;
        setSize(source.getWidth(), source.getHeight());
        setFlag(0);
    }

    protected Sprite(byte[] data) {
        load(data, 0);
    }

    protected Sprite(Sprite source, int unused, int width, int height) {
        setSize(width, height);
        setFlag(0);
        int[] pixels = new int[width * height];
        // Reads from the source's top-left corner, using the new width as the scan length, so the
        // copy is width by height with alpha kept.
        source.image.getRGB(pixels, 0, getWidth(), 0, 0, width, height);
        image = Image.createRGBImage(pixels, width, height, true);
    }

    public final void load(byte[] data, int index) {
        // Later calls keep the decoded image and only add the flag bit for index.
        if (image == null) {
            image = Image.createImage(data, 0, data.length);
            setSize(image.getWidth(), image.getHeight());
        }
        setFlag(index);
    }

    public final void draw(Graphics g, int x, int y) {
        drawTransformed(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    public final void drawTransformed(Graphics g, int x, int y, int anchor, int transform) {
        if (transform != 0) {
            g.drawRegion(image, 0, 0, getWidth(), getHeight(), transform, x, y, anchor);
        } else {
            g.drawImage(image, x, y, anchor);
        }
    }

    public final void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int transform, int destX,
                                 int destY, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
    }
}
