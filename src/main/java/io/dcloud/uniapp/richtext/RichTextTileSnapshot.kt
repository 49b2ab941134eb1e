/*
 * Pairs one rendered tile's bitmap with its slot, tile index, vertical offset and height.
 */
package io.dcloud.uniapp.richtext

import android.graphics.Bitmap

public data class RichTextTileSnapshot(
    public val slotIndex: Int,
    public val tileIndex: Int,
    public val y: Int,
    public val height: Int,
    public val bitmap: Bitmap,
)
