/*
 * Horizontal alignment choices consumed by the x-coordinate calculations in DrawTextUtils.
 */
package unnamed

enum class TextAlign {  //支持水平居中，左右对齐
    LEFT,
    CENTER,
    RIGHT
}
