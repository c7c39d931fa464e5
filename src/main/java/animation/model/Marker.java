/*
 * Immutable record of a named frame span, with an exact name check for lookups.
 */
package animation.model;

/**
 * A named span of frames in the animation.
 */
public class Marker {

    public final String name;
    public final float startFrame;
    public final float durationFrames;

    public Marker(String name, float startFrame, float durationFrames) {
        this.name = name;
        this.startFrame = startFrame;
        this.durationFrames = durationFrames;
    }

    /**
     * Exact, case-sensitive equals; a null argument gives false.
     */
    public boolean matchesName(String name) {
        return this.name.equals(name);
    }
}
