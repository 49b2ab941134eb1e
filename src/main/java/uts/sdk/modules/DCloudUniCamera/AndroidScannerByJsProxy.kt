/*
 * Wraps an AndroidScanner for script callers, rebuilding each JSON options object as the matching
 * typed options class and passing it to the scanner.
 */
package uts.sdk.modules.DCloudUniCamera

import java.io.IOException

open class AndroidScannerByJsProxy constructor(ins: AndroidScanner) {
    open lateinit var __instance: AndroidScanner;
    init {
        this.__instance = ins
    }
    open fun processScanBarCodeByJs(options: AndroidFrameScannerOptionsJSONObject) {
        // Fields are passed by position, so their order must match the AndroidFrameScannerOptions
        // constructor, and reading any unassigned lateinit field throws here.
        return this.__instance.processScanBarCode(
            AndroidFrameScannerOptions(
                options.imageProxy,
                options.scanType,
                options.autoZoom,
                options.width,
                options.height,
                options.androidScannerListenner
            )
        )
    }
    /**
     * The annotation declares to Java callers that an IOException can escape this call.
     */
    @Throws(IOException::class)
    open fun processScanBarCodeWithPhotoByJs(options: AndroidPhotoScannerOptionsJSONObject) {
        return this.__instance.processScanBarCodeWithPhoto(
            AndroidPhotoScannerOptions(
                options.context,
                options.filePath,
                options.scanType,
                options.androidScannerListenner
            )
        )
    }
}
