/*
 * A public on-off flag that starts false; setEnabled simply overwrites it.
 */
package animation;

/**
 * Switch for the composition's performance tracking.
 */
public class PerformanceTracker {

    public boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
