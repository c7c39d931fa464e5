// Stand-in for a colour-picker dialog library (not served by any registry): the wheel types
// offered by the picker.
package com.flask.colorpicker;

/**
 * Not a View here, unlike the library's.
 */
public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER,
        CIRCLE
    }
}
