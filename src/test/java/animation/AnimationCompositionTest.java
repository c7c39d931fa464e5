/*
 * Builds a small composition by hand through init, then checks duration, marker and layer lookup,
 * warning handling and the text dump. Robolectric supplies the Android Rect on the JVM.
 */
package animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;

import androidx.collection.LongSparseArray;

import java.util.Arrays;
import java.util.List;

import animation.model.Marker;
import animation.model.layer.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationCompositionTest {
    @Test
    public void holdsParsedAnimation() {
        Layer bg = new Layer("bg", 1);
        Layer title = new Layer("title", 7);
        LongSparseArray<Layer> layerMap = new LongSparseArray<>();
        layerMap.put(7, title);
        Marker intro = new Marker("intro", 0, 30);
        List<Marker> markers = Arrays.asList(new Marker("loop", 30, 60), intro);
        AnimationComposition composition = new AnimationComposition();
        composition.init(new Rect(0, 0, 100, 100), 0, 90, 30, Arrays.asList(bg, title), layerMap,
                null, null, null, null, markers);

        // 3000 ms matches 90 frames, from 0 to 90, at 30 frames per second.
        assertEquals(3000f, composition.getDurationMs(), 0f);
        // intro is second in the list, so the lookup goes by name, not position; an unknown name
        // gives null.
        assertSame(intro, composition.getMarker("intro"));
        assertNull(composition.getMarker("outro"));
        assertSame(title, composition.getLayerById(7));
        composition.addWarning("missing font");
        composition.addWarning("missing font");
        // The same warning added twice is kept once.
        assertEquals(1, composition.warnings.size());
        // One tab-prefixed line per layer of the list, in list order, including bg even though
        // layerMap lacks it.
        assertEquals("LottieComposition:\n\tbg\n\ttitle\n", composition.toString());
    }
}
