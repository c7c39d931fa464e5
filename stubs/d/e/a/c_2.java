// Stand-in for a colour-picker dialog library (not served by any registry): the wheel types
// offered by the picker.
package d.e.a;

public class c_2 {

    public enum c_3 {
        FLOWER,
        CIRCLE
    }
}
