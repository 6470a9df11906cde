// Stand-in for the game's utilities, which are not in this repo.
package quametix.util;

import java.util.Random;

public class Util {
    private static final Random random = new Random();

    /** A random int from 0 to n - 1. */
    public static int rnd(int n) {
        return random.nextInt(n);
    }
}
