/*
 * Immutable layer record keyed by a numeric id, with a one-line text form for listings.
 */
package animation.model.layer;

/**
 * One layer of the animation, known by its id.
 */
public class Layer {

    public final String name;
    public final long id;

    public Layer(String name, long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * One line describing the layer, starting with the given prefix.
     */
    public String toString(String prefix) {
        // For prefix "\t" and name "bg" this gives "\tbg\n".
        return prefix + name + "\n";
    }
}
