// Stand-in for material-icon-lib (net.steamcrafted.materialiconlib, not served): the icon names the code sets.
package net.steamcrafted.materialiconlib;

public class MaterialDrawableBuilder {

    public enum IconValue {
        REPEAT, REPEAT_ONCE, SHUFFLE
    }
}
