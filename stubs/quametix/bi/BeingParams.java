// Stand-in for the game's API, which is not in this repo: a being's size (M, its maximum energy)
// and speed (S), and a parameter that the being hands to its child.
package quametix.bi;

public class BeingParams implements Cloneable {
    public float M;
    public float S;
    public Object parameter;

    public BeingParams(float M, float S) {
        this.M = M;
        this.S = S;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
