/*
 * Holds the rich-text render settings: TILE_POOL is the only render mode, and the colours are Long
 * ARGB values, so 0xFF000000 is opaque black and a backgroundColor of 0 is fully transparent.
 */
package io.dcloud.uniapp.richtext

/**
 * How rich text is rendered: tiles drawn into a pool of reused slots.
 */
public enum class RichTextRenderMode {
    TILE_POOL,
}

/**
 * The style of rich text. The colours default to the light theme; a dark theme replaces those still at
 * their defaults (see RichTextView.kt).
 */
public data class RichTextStyleConfig(
    public val defaultTextColor: Long = 0xFF000000,
    public val backgroundColor: Long = 0L,
    public val defaultLinkColor: Long = 0xFF266BD8,
    public val codeBackgroundColor: Long = 0xFFF0F0F0,
    public val preBackgroundColor: Long = 0xFFF5F5F5,
    public val selectionColor: Long = 0x6633B5E5L,
    public val prefersDarkTheme: Boolean = false,
    public val imageLoadFailedText: String = "Image failed to load",
)
