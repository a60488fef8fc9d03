package net.sourceforge.zbar;

/**
 * Stand-in for zbar's image: an 8-bit grey ("Y800") picture.
 */
public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
