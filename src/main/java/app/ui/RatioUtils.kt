/*
 * Maps aspect-ratio strings such as "16:9" to height-to-width factors. The five supported strings
 * use fixed presets, and any other string is parsed.
 */
package app.ui

object RatioUtils {
    /**
     * "W:H" gives height divided by width, so "3:2" yields about 0.667. A wrong part count or a
     * non-numeric part falls back to 0.75.
     */
    private fun parseRatio(ratio: String): Float {
        val parts = ratio.split(":")
        return if (parts.size == 2) {
            val width = parts[0].toFloatOrNull()
            val height = parts[1].toFloatOrNull()
            if (width != null && height != null) {
                height / width
            } else {
                0.75f
            }
        } else {
            0.75f
        }
    }

    fun getRatioValue(ratio: String): Float {
        // Presets are rounded, so "16:9" gives 0.56 here, where parsing would give 0.5625.
        return when (ratio) {
            "5:2" -> RatioPreset.DEFAULT_MOBILE_APPS_FLOAT.value
            "30:19" -> RatioPreset.DEFAULT_DESKTOP_FLOAT.value
            "1:1" -> RatioPreset.ONE_ONE_FLOAT.value
            "4:3" -> RatioPreset.FOUR_THREE_FLOAT.value
            "16:9" -> RatioPreset.SIXTEEN_NINE_FLOAT.value
            else -> parseRatio(ratio)
        }
    }

    fun getSupportedRatios(): List<String>{
        return listOf("5:2", "30:19", "1:1", "4:3", "16:9")
    }

    enum class RatioPreset(val value: Float) {
        DEFAULT_MOBILE_APPS_FLOAT(0.4f),
        DEFAULT_DESKTOP_FLOAT(0.63f),
        ONE_ONE_FLOAT(1f),
        FOUR_THREE_FLOAT(0.75f),
        SIXTEEN_NINE_FLOAT(0.56f);
    }
}
