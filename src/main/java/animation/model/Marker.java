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
     * True when this marker has the given name, ignoring case and a trailing carriage return
     * that some exported files leave on marker names.
     */
    public boolean matchesName(String name) {
        String own = this.name;
        if (own.endsWith("\r")) {
            own = own.substring(0, own.length() - 1);
        }
        return own.equalsIgnoreCase(name);
    }
}
