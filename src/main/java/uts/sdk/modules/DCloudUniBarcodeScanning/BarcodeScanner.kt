/*
 * Turns pixels into code results. Both entry points get an ARGB pixel array, and decode runs
 * ZXing's multi-code reader limited to the formats picked from the scan types. Each distinct hit
 * becomes a BarcodeInformation with its text, format, Base64 bytes and bounding box. The frame
 * path also gives a darkness hint for every frame and, when nothing decodes, tries a centre zoom
 * only to suggest zooming.
 */
package uts.sdk.modules.DCloudUniBarcodeScanning

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import io.dcloud.uts.UTSArray
import uts.sdk.modules.DCloudUniCamera.AndroidFrameScannerOptions
import uts.sdk.modules.DCloudUniCamera.AndroidPhotoScannerOptions
import uts.sdk.modules.DCloudUniCamera.AndroidScanner
import uts.sdk.modules.DCloudUniCamera.BarcodeInformation
import uts.sdk.modules.DCloudUniCamera.ScreenShot

/** Below this average luma (0..255) a frame is too dark to read. */
private const val DARK_LUMA = 40

private val ONE_DIMENSIONAL = listOf(
    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39,
    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
)

/**
 * The app's barcode scanner, on ZXing: it decodes every code in a camera frame or a photo, within the
 * formats that the scan types name ("qrCode", "barCode", "datamatrix", "pdf417"; none for all).
 */
open class BarcodeScanner : AndroidScanner {
    /** Frames without a code report nothing; a screenshot comes with several codes when one is asked for. */
    override fun processScanBarCode(options: AndroidFrameScannerOptions) {
        val listener = options.listener
        try {
            val bitmap = options.image.toBitmap()
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // Fires on every frame; for example, a uniform 0xFF808080 frame averages 128 and
            // reports false.
            listener?.onAutoLight(averageLuma(pixels) < DARK_LUMA)
            val codes = decode(pixels, bitmap.width, bitmap.height, options.scanType)
            if (codes.isNotEmpty()) {
                // The screenshot is attached only when asked for and more than one code was found;
                // a single code gets null.
                listener?.onSuccess(codes, if (options.needScreenshot && codes.size > 1) ScreenShot(bitmap) else null)
            } else if (options.autoZoom && decode(zoomIn(bitmap), options.scanType).isNotEmpty()) {
                listener?.onAutoZoom()
            }
        } finally {
            // Runs even when decoding throws, so the frame is always closed here and the caller
            // must not use it afterwards.
            options.image.close()
        }
    }

    override fun processScanBarCodeWithPhoto(options: AndroidPhotoScannerOptions) {
        // decodeFile returns null for a missing or unreadable file, which is reported through
        // onFail.
        val bitmap = BitmapFactory.decodeFile(options.filePath)
        if (bitmap == null) {
            options.listener?.onFail("cannot read image: ${options.filePath}")
            return
        }
        val codes = decode(bitmap, options.scanType)
        if (codes.isEmpty()) options.listener?.onFail("no code found") else options.listener?.onSuccess(codes, null)
    }

    private fun decode(bitmap: Bitmap, scanType: UTSArray<String>): UTSArray<BarcodeInformation> {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return decode(pixels, bitmap.width, bitmap.height, scanType)
    }

    private fun decode(pixels: IntArray, width: Int, height: Int, scanType: UTSArray<String>): UTSArray<BarcodeInformation> {
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to formats(scanType), DecodeHintType.TRY_HARDER to true)
        val results: Array<Result> = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(image, hints)
        } catch (_: NotFoundException) {
            emptyArray()
        }
        val codes = UTSArray<BarcodeInformation>()
        // The same text in the same format found twice, for example from overlapping detections,
        // is kept once.
        results.distinctBy { it.text to it.barcodeFormat }.forEach { codes.add(information(it)) }
        return codes
    }

    private fun formats(scanType: UTSArray<String>): List<BarcodeFormat> {
        val formats = scanType.flatMap {
            when (it) {
                "qrCode" -> listOf(BarcodeFormat.QR_CODE)
                "barCode" -> ONE_DIMENSIONAL
                "datamatrix" -> listOf(BarcodeFormat.DATA_MATRIX)
                "pdf417" -> listOf(BarcodeFormat.PDF_417)
                else -> emptyList()
            }
        }
        // Unknown names add nothing, so ["qrCode", "x"] gives only QR_CODE, while [] or ["x"]
        // falls back to every supported format.
        return formats.ifEmpty { ONE_DIMENSIONAL + listOf(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417) }
    }

    private fun information(result: Result): BarcodeInformation {
        val xs = result.resultPoints.orEmpty().map { it.x }
        val ys = result.resultPoints.orEmpty().map { it.y }
        val area = UTSArray<Number>()
        // The box spans the result points as [minX, minY, maxX, maxY]; a result without points
        // gets an empty area.
        if (xs.isNotEmpty()) area.push(xs.min(), ys.min(), xs.max(), ys.max())
        // Without raw bytes the text is encoded with the platform charset; the charset field is
        // always reported as UTF-8.
        val raw = result.rawBytes ?: result.text.toByteArray()
        return BarcodeInformation(result.text, result.barcodeFormat.name, "UTF-8", Base64.encodeToString(raw, Base64.NO_WRAP), area)
    }

    private fun averageLuma(pixels: IntArray): Int {
        if (pixels.isEmpty()) return 0
        var sum = 0L
        // Uses integer weights per channel, so a pixel of 0xFF808080 gives (299+587+114)*128/1000
        // = 128; alpha is ignored.
        for (p in pixels) sum += (299 * ((p shr 16) and 0xff) + 587 * ((p shr 8) and 0xff) + 114 * (p and 0xff)) / 1000
        return (sum / pixels.size).toInt()
    }

    /** The middle half of the frame at twice the size, as a camera zoomed in would see it. */
    private fun zoomIn(bitmap: Bitmap): Bitmap {
        // A 1000x800 frame yields the 500x400 crop starting at (250, 200), scaled back to 1000x800
        // without filtering.
        val middle = Bitmap.createBitmap(bitmap, bitmap.width / 4, bitmap.height / 4, bitmap.width / 2, bitmap.height / 2)
        return Bitmap.createScaledBitmap(middle, bitmap.width, bitmap.height, false)
    }
}
