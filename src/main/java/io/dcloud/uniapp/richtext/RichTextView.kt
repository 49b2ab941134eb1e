/*
 * Constants and private helpers for the rich-text view read sizes and colours from styled
 * attributes, switch a style config to dark colours, and pick selection-handle colours. Colours
 * are ARGB values held in a Long with the upper 32 bits cleared. Int colours from Android are
 * masked into that form so they compare equal to the Long constants.
 */
package io.dcloud.uniapp.richtext

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.view.MenuItem

private const val LOG_TAG = "RichTextView"

private const val IMAGE_BATCH_FLUSH_DELAY_MS = 32L

private const val CLIP_LABEL = "RichText"

private const val IMAGE_REQUEST_VISIBILITY_VISIBLE = 1

private const val SELECTION_AUTO_SCROLL_FRAME_MS = 16L

private const val SELECTION_HANDLE_OUTLINE_LIGHT_COLOR = Color.WHITE

private const val SELECTION_HANDLE_OUTLINE_DARK_COLOR = Color.BLACK

private const val SELECTION_HANDLE_OUTLINE_ALPHA = 0x66

private const val SELECTION_HANDLE_OUTLINE_WIDTH_DP = 1f

private const val SELECTION_HANDLE_LIGHT_LUMA_THRESHOLD = 0.5

private const val SELECTION_SCROLL_SETTLE_DELAY_MS = 120L

private const val WEBVIEW_SELECTION_HANDLE_FALLBACK_WIDTH_DP = 44f

private const val WEBVIEW_SELECTION_HANDLE_FALLBACK_HEIGHT_DP = 22f

private val WEBVIEW_SELECTION_HANDLE_ATTRS = intArrayOf(
    android.R.attr.textSelectHandleLeft,
    android.R.attr.textSelectHandleRight,
)

private const val WEBVIEW_SELECTION_HANDLE_MIN_TOUCH_SIZE_DP = 40f

private const val WEBVIEW_SELECTION_START_HANDLE_HOTSPOT_RATIO = 0.75f

private const val WEBVIEW_SELECTION_END_HANDLE_HOTSPOT_RATIO = 0.25f

private const val WEBVIEW_DEFAULT_SELECTION_ACCENT_COLOR = 0xFF33B5E5

private val SELECTION_MENU_SHOW_AS_PRIMARY_ACTION =
    MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT

private const val SLOW_DETACH_OPERATION_MS = 16L

private const val SLOW_ENGINE_RELEASE_MS = 250L

private val builtInImageLoadFailedText = RichTextStyleConfig().imageLoadFailedText

private const val DEFAULT_TEXT_COLOR = 0xFF000000

private const val DEFAULT_LINK_COLOR = 0xFF266BD8

private const val DEFAULT_CODE_BACKGROUND_COLOR = 0xFFF0F0F0

private const val DEFAULT_PRE_BACKGROUND_COLOR = 0xFFF5F5F5

/**
 * The L suffix is needed because this value fits in an Int, while the 0xFF-prefixed constants are
 * already Long, so all of them compare against Long config fields.
 */
private const val DEFAULT_SELECTION_COLOR = 0x6633B5E5L

private const val DARK_TEXT_COLOR = 0xFFEDEDED

private const val DARK_BACKGROUND_COLOR = 0xFF121212

private const val DARK_LINK_COLOR = 0xFF8AB4F8

private const val DARK_CODE_BACKGROUND_COLOR = 0xFF1E1E1E

private const val DARK_PRE_BACKGROUND_COLOR = 0xFF242424

private const val DARK_SELECTION_COLOR = 0x668AB4F8L

private const val DARK_SELECTION_HANDLE_COLOR = 0xFF8AB4F8

/**
 * Attribute dimensions come back in pixels and are divided by density, so 48px at density 2 gives
 * 24. A missing attribute returns the fallback unchanged, so the fallback must already be in
 * logical units.
 */
private fun TypedArray.readLogicalDimension(index: Int, fallback: Float, density: Float): Float {
    if (!hasValue(index)) return fallback
    return getDimension(index, 0f) / density
}

/**
 * getColor yields a signed Int, and the mask keeps only its 32 bits. For example, 0xFF000000 read
 * as the Int -16777216 becomes the Long 0xFF000000 and matches the constants.
 */
private fun TypedArray.readColorLong(index: Int, fallback: Long): Long {
    if (!hasValue(index)) return fallback
    return getColor(index, fallback.toInt()).toLong() and 0xffffffffL
}

// In dark theme, colours still at their light defaults are replaced by dark ones; custom colours are kept.
private fun resolveThemeStyleConfig(config: RichTextStyleConfig): RichTextStyleConfig {
    val requestedDark = config.prefersDarkTheme
    // The returned config always has prefersDarkTheme cleared, since its colours already carry the
    // theme, so resolving it a second time changes no colour.
    val resolved = config.copy(prefersDarkTheme = false)
    if (!requestedDark) return resolved
    var next = resolved

    // Matching is by exact value, so a custom colour that equals the light default is swapped too.
    if (config.defaultTextColor == DEFAULT_TEXT_COLOR) {
        next = next.copy(defaultTextColor = DARK_TEXT_COLOR)
    }
    // Background uses 0 as its unset value, not a light default.
    if (config.backgroundColor == 0L) {
        next = next.copy(backgroundColor = DARK_BACKGROUND_COLOR)
    }
    if (config.defaultLinkColor == DEFAULT_LINK_COLOR) {
        next = next.copy(defaultLinkColor = DARK_LINK_COLOR)
    }
    if (config.codeBackgroundColor == DEFAULT_CODE_BACKGROUND_COLOR) {
        next = next.copy(codeBackgroundColor = DARK_CODE_BACKGROUND_COLOR)
    }
    if (config.preBackgroundColor == DEFAULT_PRE_BACKGROUND_COLOR) {
        next = next.copy(preBackgroundColor = DARK_PRE_BACKGROUND_COLOR)
    }
    if (config.selectionColor == DEFAULT_SELECTION_COLOR) {
        next = next.copy(selectionColor = DARK_SELECTION_COLOR)
    }
    return next
}

private fun resolveThemeAccentColor(context: Context): Long {
    // If the theme does not define colorAccent, the built-in accent is used. recycle runs in
    // finally so the array is released even when reading throws.
    val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
    return try {
        attributes.getColor(0, WEBVIEW_DEFAULT_SELECTION_ACCENT_COLOR.toInt()).toLong() and 0xffffffffL
    } finally {
        attributes.recycle()
    }
}

private fun resolveSelectionHandleColor(
    config: RichTextStyleConfig,
    defaultColor: Long,
): Long {
    val resolved = defaultColor and 0xffffffffL
    // Only the built-in accent is swapped for the dark handle colour. A config already passed
    // through resolveThemeStyleConfig has the flag cleared, so it keeps the colour.
    if (config.prefersDarkTheme && resolved == WEBVIEW_DEFAULT_SELECTION_ACCENT_COLOR) {
        return DARK_SELECTION_HANDLE_COLOR
    }
    return resolved
}

private fun perceivedLuma(color: Long): Double {
    val r = colorRed(color)
    val g = colorGreen(color)
    val b = colorBlue(color)
    // Weighted brightness from 0 to 1 that ignores alpha; for example, r=g=b=128 gives about
    // 0.502, just above the light threshold.
    return (0.299 * r + 0.587 * g + 0.114 * b) / 255.0
}

private fun colorRed(color: Long): Int = ((color ushr 16) and 0xff).toInt()

private fun colorGreen(color: Long): Int = ((color ushr 8) and 0xff).toInt()

private fun colorBlue(color: Long): Int = (color and 0xff).toInt()

/**
 * Keeps RGB and forces full alpha, so 0x6633B5E5 becomes 0xFF33B5E5.
 */
private fun opaqueSelectionColor(color: Long): Long = (color and 0xffffffL) or 0xff000000L
