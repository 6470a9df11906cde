// Stand-in for the game's API, which is not in this repo: the map's size, set by the host; the map
// wraps at its edges.
package quametix.bi;

public class Constants {
    private static int width = 40;
    private static int height = 40;

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setSize(int width, int height) {
        Constants.width = width;
        Constants.height = height;
    }
}
