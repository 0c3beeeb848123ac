/*
 * A mutable holder for the four safe insets of a display cutout and its corner radius, all 0 until
 * set. The radius has a setter but no getter here.
 */
package unnamed;

/**
 * The safe insets of a display cutout, in pixels, and its corner radius.
 */
class CutoutInsets {
    private int top;
    private int left;
    private int bottom;
    private int right;
    private int radius;

    int getTop() {
        return top;
    }

    void setTop(int top) {
        this.top = top;
    }

    int getLeft() {
        return left;
    }

    void setLeft(int left) {
        this.left = left;
    }

    int getBottom() {
        return bottom;
    }

    void setBottom(int bottom) {
        this.bottom = bottom;
    }

    int getRight() {
        return right;
    }

    void setRight(int right) {
        this.right = right;
    }

    void setRadius(int radius) {
        this.radius = radius;
    }
}
