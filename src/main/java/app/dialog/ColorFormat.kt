package app.dialog

/**
 * Converts this int (assuming color value) to hex string with alpha channel removed.
 * @return hex string of rgb color value
 */
fun Int.toHexColor() = String.format("#%06X", 0xffffff and this)
