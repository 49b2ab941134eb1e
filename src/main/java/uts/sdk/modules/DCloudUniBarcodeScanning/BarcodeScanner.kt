package uts.sdk.modules.DCloudUniBarcodeScanning

import uts.sdk.modules.DCloudUniCamera.AndroidFrameScannerOptions
import uts.sdk.modules.DCloudUniCamera.AndroidPhotoScannerOptions
import uts.sdk.modules.DCloudUniCamera.AndroidScanner

private const val SCAN_ISSUE = "Code scanning: the app's barcode scanner and the scan-code API"

/**
 * The app's barcode scanner.
 */
open class BarcodeScanner : AndroidScanner {
    override fun processScanBarCode(options: AndroidFrameScannerOptions): Unit = throw NotImplementedError(SCAN_ISSUE)

    override fun processScanBarCodeWithPhoto(options: AndroidPhotoScannerOptions): Unit = throw NotImplementedError(SCAN_ISSUE)
}
