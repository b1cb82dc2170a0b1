// Stand-in for top.defaults.colorpicker.ColorObserver (ColorPicker library, not served by the registry).
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
