// Stand-in for a colour-picker dialog library (not served by any registry): listener of the
// picker's positive button.
package d.e.a.k;

import android.content.DialogInterface;

public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
