/*
 * Settings for creating a rich-text engine: render mode, viewport size and pixel ratio, tile
 * height, and buffer and slot counts.
 */
package io.dcloud.uniapp.richtext

public data class RichTextEngineConfig(
    public val renderMode: RichTextRenderMode = RichTextRenderMode.TILE_POOL,
    public val viewportWidth: Int,
    public val viewportHeight: Int,
    public val devicePixelRatio: Float,
    public val tileHeight: Int = 170,
    public val bufferCount: Int = 1,
    public val maxSlotCount: Int = 0,
)
