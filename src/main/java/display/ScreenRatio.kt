/*
 * Holds one ratio, 2.4 when DeviceInfo.isSmall() returns true, else 2.8.
 */
package display

import app.util.DeviceInfo

object ScreenRatio {

    val ratio = if (DeviceInfo.isSmall()) 2.4 else 2.8
}
