// Stand-in for the ad service's loaded ad; the stand-in AdManager never makes one.
package unnamed;

public class AdInstance {
    private final int id;

    public AdInstance(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
