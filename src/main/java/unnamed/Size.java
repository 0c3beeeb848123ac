/*
 * Mutable width and height pair; getScreenSize fills it with pixels.
 */
package unnamed;

public class Size {

    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
