/*
 * Holds the parsed data of one animation: canvas bounds, frame range and rate, the ordered layer
 * list, an id-to-layer map, precomposition layer lists, images, font glyphs, fonts and markers,
 * plus warning and performance bookkeeping. init fills every data field in one call, and the
 * getters and lookups only read those fields, so they must not be used before init has run. The
 * same layers are reachable in order through layers and by id through layerMap.
 */
package animation;

import android.graphics.Rect;
import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import animation.model.Font;
import animation.model.FontCharacter;
import animation.model.Marker;
import animation.model.layer.Layer;
import animation.utils.Logger;

public class AnimationComposition {

    public final PerformanceTracker performanceTracker = new PerformanceTracker();

    /**
     * A set, so a warning repeated many times is stored once, though addWarning still logs it on
     * every call.
     */
    public final HashSet<String> warnings = new HashSet<>();

    public Rect bounds;
    public float startFrame;
    public float endFrame;
    public float frameRate;
    public List<Layer> layers;
    public LongSparseArray<Layer> layerMap;
    public Map<String, List<Layer>> precomps;
    public Map<String, LottieImageAsset> images;
    public SparseArrayCompat<FontCharacter> characters;
    public Map<String, Font> fonts;
    public List<Marker> markers;

    public int performanceCount = 0;
    public boolean enabled;

    public void addWarning(String warning) {
        Logger.warning(warning);
        warnings.add(warning);
    }

    public Rect getBounds() {
        return bounds;
    }

    public SparseArrayCompat<FontCharacter> getCharacters() {
        return characters;
    }

    /**
     * Frames divided by frames per second give seconds, and multiplying by 1000 gives
     * milliseconds; the long cast drops any fractional millisecond before the value widens back to
     * float. For example, startFrame 0, endFrame 90 and frameRate 30 give 90 / 30 = 3.0, so 3000.
     * With frameRate 0 the float division yields infinity or NaN, which the cast turns into
     * Long.MAX_VALUE or 0.
     */
    public float getDurationMs() {
        return (long) ((getDurationFrames() / frameRate) * 1000);
    }

    public float getDurationFrames() {
        return endFrame - startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public Map<String, Font> getFonts() {
        return fonts;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public Map<String, LottieImageAsset> getImages() {
        return images;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * Scans in list order and returns the first marker whose matchesName accepts the name, or null
     * when none does; markers must already have been set by init.
     */
    public Marker getMarker(String markerName) {
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            if (marker.matchesName(markerName)) {
                return marker;
            }
        }
        return null;
    }

    public int getPerformanceCount() {
        return performanceCount;
    }

    public PerformanceTracker getPerformanceTracker() {
        return performanceTracker;
    }

    /**
     * Returns null for an id that has no entry in the map.
     */
    public List<Layer> getPrecomps(String id) {
        return precomps.get(id);
    }

    public float getStartFrame() {
        return startFrame;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Counts only accumulate; nothing in this class resets performanceCount.
     */
    public void addPerformanceCount(int count) {
        performanceCount += count;
    }

    public void init(Rect bounds, float startFrame, float endFrame, float frameRate, List<Layer> layers,
                     LongSparseArray<Layer> layerMap, Map<String, List<Layer>> precomps,
                     Map<String, LottieImageAsset> images, SparseArrayCompat<FontCharacter> characters, Map<String, Font> fonts, List<Marker> markers) {
        this.bounds = bounds;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
        this.layers = layers;
        this.layerMap = layerMap;
        this.precomps = precomps;
        this.images = images;
        this.characters = characters;
        this.fonts = fonts;
        this.markers = markers;
    }

    /**
     * Returns null when no layer was registered under this id.
     */
    public Layer getLayerById(long id) {
        return layerMap.get(id);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Each layer formats itself with a tab prefix, so the result is one header line followed
        // by an indented block per layer in list order.
        final StringBuilder sb = new StringBuilder("LottieComposition:\n");
        for (Layer layer : layers) {
            sb.append(layer.toString("\t"));
        }
        return sb.toString();
    }

    /**
     * Only switches the shared tracker; it does not touch the enabled flag or performanceCount.
     */
    public void setPerformanceTrackingEnabled(boolean enabled) {
        performanceTracker.setEnabled(enabled);
    }
}
