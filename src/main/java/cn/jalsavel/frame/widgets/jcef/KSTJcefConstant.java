/*
 * Holds the key codes for the up and down arrow keys.
 */
package cn.jalsavel.frame.widgets.jcef;

public class KSTJcefConstant {
    /*上方向键*/
    public static final int KEY_UP = 38;
    /*下方向键*/
    public static final int KEY_DOWN = 40;
}
