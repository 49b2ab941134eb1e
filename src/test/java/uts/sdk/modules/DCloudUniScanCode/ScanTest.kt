/*
 * Checks barcode decoding in three places: photos, camera frames and the scan-code dialog page.
 * Test pictures are QR codes drawn onto white bitmaps with ZXing, so the expected text is always
 * known. Photo decoding takes a file path, allowed scan types and success/fail callbacks. Frame
 * scanning attaches to a started camera and handles one frame each time the main looper advances
 * one frame interval, reading what ProcessCameraProvider.scene holds. Every callback records its
 * name, paired with its argument when it has one, into one list that the assertions compare in
 * order. The dialog test reads the route's query and emits the event names it names.
 */
package uts.sdk.modules.DCloudUniScanCode

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.camera.core.FrameImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import calvevo.AeroPath.TestApp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import io.dcloud.uniapp.UniAppHost
import io.dcloud.uniapp.extapi.`$emit`
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.DCloudUniBarcodeScanning.BarcodeScanner
import uts.sdk.modules.DCloudUniCamera.AndroidFrameScannerOptionsJSONObject
import uts.sdk.modules.DCloudUniCamera.AndroidPhotoScannerOptionsJSONObject
import uts.sdk.modules.DCloudUniCamera.AndroidScannerByJsProxy
import uts.sdk.modules.DCloudUniCamera.androidScanner
import uts.sdk.modules.DCloudUniCamera.getAndroidScanner
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val calls = ArrayList<Any?>()
    private lateinit var page: UniPage

    @Before
    fun boot() {
        TestApp.start()
        page = TestApp.page()
    }

    /**
     * With no arguments only the name is stored, as a bare string rather than a pair.
     */
    private fun record(name: String) = UTSCallback { calls.add(if (it.isEmpty()) name else name to it[0]) }

    /** QR codes in a white 3:4 picture, as the camera's frames are shaped: one in the middle, or stacked. */
    private fun qr(vararg texts: String): Bitmap {
        // Each code is 200 pixels square, including a margin of 4 modules.
        val size = 200
        val bitmap = Bitmap.createBitmap(330, 440, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        texts.forEachIndexed { i, text ->
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 4))
            // x starts at 165 - 100 = 65, centring the code in the 330 width. One text starts at y
            // = 220 - 100 = 120. Two texts start at 10 and 230, so each fills one half of the 440
            // height. Only one or two texts fit.
            for (x in 0 until size) for (y in 0 until size) if (matrix[x, y]) bitmap.setPixel(165 - size / 2 + x, 220 * i + 110 * (3 - texts.size) - size / 2 + y, Color.BLACK)
        }
        return bitmap
    }

    /**
     * The nanoTime suffix keeps each photo's file name unique within the cache directory.
     */
    private fun file(bitmap: Bitmap) = File(RuntimeEnvironment.getApplication().cacheDir, "photo-${System.nanoTime()}.png").also { f ->
        FileOutputStream(f).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun types(vararg types: String) = UTSArray<String>().also { it.push(*types) }

    @Suppress("UNCHECKED_CAST")
    private fun results(i: Int) = (calls[i] as Pair<*, *>).second as UTSArray<Map<String, Any>>

    @Test
    fun photosAreDecodedWithinTheScanTypes() {
        assertTrue(getAndroidScanner() is BarcodeScanner)
        utsNativeProcessScanBarCodeWithPhotoByJs(file(qr("drone-42")).path, types("qrCode"), record("success"), record("fail"))
        val code = results(0)[0]
        // A decoded code reports its text, its format name and its charset.
        assertEquals(listOf("drone-42", "QR_CODE", "UTF-8"), listOf(code["result"], code["scanType"], code["charset"]))
        // The scan area holds four values.
        assertEquals(4, (code["scanArea"] as UTSArray<*>).size)
        // An empty type list allows any format, so both stacked codes are returned.
        utsNativeProcessScanBarCodeWithPhotoByJs(file(qr("a", "b")).path, types(), record("success"), record("fail"))
        assertEquals(2, results(1).size)
        calls.clear()
        utsNativeProcessScanBarCodeWithPhotoByJs(file(qr("drone-42")).path, types("barCode"), record("success"), record("fail"))
        utsNativeProcessScanBarCodeWithPhotoByJs(file(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)).path, types(), record("success"), record("fail"))
        utsNativeProcessScanBarCodeWithPhotoByJs("/no/such.png", types(), record("success"), record("fail"))
        // All three fail: a QR photo when only barCode is allowed, a blank 50 by 50 bitmap, and a
        // path with no file.
        assertEquals(listOf("fail", "fail", "fail"), calls.map { (it as Pair<*, *>).first })
    }

    /**
     * Callbacks are passed in order select, tips, single, fail, zoom and light, with a 240 by 240
     * size.
     */
    private fun scanFrames(element: io.dcloud.uniappxv.runtime.UniElement) = utsNativeProcessScanBarCodeByJs(
        types("qrCode"), 240, 240, element, record("select"), record("tips"), record("single"), record("fail"), record("zoom"), record("light"),
    )

    /**
     * One call delivers exactly one frame to the analyser.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProcessCameraProvider.FRAME_INTERVAL_MS))

    @Test
    fun cameraFramesAreScanned() {
        val (camera, instance) = TestApp.camera(page)
        instance.startByJs("back")
        TestApp.idle()
        val image = page.createElement("image")
        ProcessCameraProvider.scene = null
        scanFrames(image)
        frame()
        // An empty scene produces only light with true.
        assertEquals(listOf<Any?>("light" to true), calls)
        calls.clear()
        ProcessCameraProvider.scene = qr("one")
        frame()
        // A single code produces light and then single; the single's result is "one".
        assertEquals(listOf("light", "single"), calls.map { (it as Pair<*, *>).first })
        assertEquals("one", results(1)[0]["result"])

        calls.clear()
        ProcessCameraProvider.scene = qr("left", "right")
        frame()
        // Two codes produce select with both results, then tips, and the image element is given a
        // bitmap drawable.
        assertEquals(listOf("light", "select", "tips"), calls.map { (it as Pair<*, *>).first })
        assertEquals(2, results(2).size)
        assertTrue((image.getAndroidView() as ImageView).drawable is BitmapDrawable)
        // Another frame of the same scene adds no callbacks, so the count stays at 3.
        frame()
        assertEquals(3, calls.size)

        camera.stopAnalysisByJs()
        instance.setScanCodeByJs(true)
        camera.addEventListener("scancode") { calls.add((it as UTSJSONObject)["result"]) }
        frame()
        // With analysis stopped and scan-code mode on, the frame is reported as one scancode event
        // per code, in the order left, right.
        assertEquals(listOf("left", "right"), calls.drop(3))
    }

    @Test
    fun selectionShownOrNoScannerChangeTheAnswer() {
        TestApp.camera(page).second.startByJs("back")
        TestApp.idle()
        setScanCodeSelectionShowStatusByJs(true)
        ProcessCameraProvider.scene = qr("left", "right")
        scanFrames(page.createElement("image"))
        frame()
        // With the selection status set to shown, two visible codes are reported through single
        // rather than select.
        assertEquals(listOf("light", "single"), calls.map { (it as Pair<*, *>).first })
        setScanCodeSelectionShowStatusByJs(false)

        calls.clear()
        androidScanner = null
        frame()
        // With the scanner cleared, the next frame fails with "scanner not found".
        assertEquals(listOf<Any?>("fail" to "scanner not found"), calls)
    }

    @Test
    fun smallCodesAskForZoom() {
        // One pixel a module: too small to read, readable once zoomed in.
        val small = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also { it.eraseColor(Color.WHITE) }
        // With margin 0 the code is 21 modules, one pixel each, drawn at 190 to 210 in the 400 by
        // 400 image.
        val matrix = QRCodeWriter().encode("far", BarcodeFormat.QR_CODE, 21, 21, mapOf(EncodeHintType.MARGIN to 0))
        for (x in 0 until 21) for (y in 0 until 21) if (matrix[x, y]) small.setPixel(190 + x, 190 + y, Color.BLACK)
        val proxy = AndroidScannerByJsProxy(BarcodeScanner())
        var zoomed = false
        proxy.processScanBarCodeByJs(AndroidFrameScannerOptionsJSONObject().also {
            it.imageProxy = FrameImageProxy(small)
            it.scanType = types("qrCode")
            it.autoZoom = true
            it.width = 400
            it.height = 400
            // The listener's lambdas are, in order, success, fail (which records its argument),
            // zoom (which sets the flag) and a last one left empty.
            it.androidScannerListenner = AndroidScannerFrameListenerImpl({ _, _ -> calls.add("success") }, { calls.add(it) }, { zoomed = true }, { })
        })
        // Only the zoom request fires; no success or fail is recorded.
        assertEquals(listOf(true), listOf(zoomed) + calls)
        // The same proxy also decodes a photo, returning the code's text to the first lambda.
        proxy.processScanBarCodeWithPhotoByJs(AndroidPhotoScannerOptionsJSONObject().also {
            it.context = RuntimeEnvironment.getApplication()
            it.filePath = file(qr("photo")).path
            it.scanType = types()
            it.androidScannerListenner = AndroidScannerPhotoListenerImpl({ codes, _ -> calls.add(codes[0].result) }, { calls.add(it) })
        })
        assertEquals(listOf<Any?>("photo"), calls)
    }

    @Test
    fun scanCodeOpensTheScanPageAndHearsIt() {
        val options = ScanCodeOptionsJSONObject().also {
            it.onlyFromCamera = true
            it.scanType = types("qrCode", "barCode")
            it.success = record("success")
            it.fail = record("fail")
            it.complete = record("complete")
        }
        scanCodeByJs(options)
        // scanCodeByJs opens a system dialog page, and its route carries the options as a query
        // string.
        val url = (page.`$getSystemDialogPages`()!!.last() as UniDialogPage).route
        // The part after "uni:scanCode?" is split on & and = into a name-to-value map.
        val query = url.substringAfter("uni:scanCode?").split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        assertEquals(listOf("true", "qrCode,barCode"), listOf(query["onlyFromCamera"], query["scanType"]))
        `$emit`(query["successEventName"]!!, UTSJSONObject(_uO("result" to "42", "scanType" to "QR_CODE")))
        assertEquals(listOf("success", "complete"), calls.map { (it as Pair<*, *>).first })
        // Success and complete get the same result object.
        assertSame((calls[0] as Pair<*, *>).second, (calls[1] as Pair<*, *>).second)
        assertEquals("42", ((calls[0] as Pair<*, *>).second as ScanCodeSuccess).result)
        // The fail event with no data still gives fail a ScanCodeFail.
        `$emit`(query["failEventName"]!!, null)
        assertTrue((calls[2] as Pair<*, *>).second is ScanCodeFail)

        options.scanType = null
        scanCodeByJs(options)
        val plain = (page.`$getSystemDialogPages`()!!.last() as UniDialogPage).route
        // Without scan types, the route leaves the scanType parameter out.
        assertTrue(!plain.contains("scanType"))

        UniAppHost.pages.clear()
        calls.clear()
        scanCodeByJs(options)
        `$emit`(query["successEventName"]!!.replace(Regex("\\d+"), "0"), null)
        // After the page list is cleared, emitting this altered event name records no callback.
        assertEquals(0, calls.size)
    }
}
