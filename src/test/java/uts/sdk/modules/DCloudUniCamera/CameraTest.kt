/*
 * Drives the camera module end to end under Robolectric. boot starts the host and paints the
 * camera's scene as a 64×48 bitmap, left half red and right half blue. It then builds a camera
 * element with its native view on a fresh page, records initdone, stop and error events, and
 * starts the back camera. Each test then works through a camera context or the element: photos,
 * recording, zoom, frame listeners, flash and lifecycle, permission errors and the scanner proxy.
 * Time-based steps use idleFor to advance the main looper's clock.
 */
package uts.sdk.modules.DCloudUniCamera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import androidx.camera.core.ImageProxy
import androidx.camera.core.StandInCamera
import androidx.camera.lifecycle.ProcessCameraProvider
import calvevo.AeroPath.TestApp
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.DCloudUniBarcodeScanning.BarcodeScanner
import java.io.File
import java.time.Duration

/**
 * The same native-view id that TestApp.camera uses; the context lookup test gives it to a second
 * camera view.
 */
private const val CAMERA_VIEW_ID = "uni-camera-bW5hdGl2ZS1jYW1lcmE="

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private lateinit var activity: UniAppActivity
    private lateinit var page: UniPage
    private lateinit var element: UniCameraElementByJs
    private lateinit var instance: CameraInstanceByJs
    private val events = ArrayList<String>()
    private val calls = ArrayList<Any?>()

    @Before
    fun boot() {
        activity = TestApp.start()
        // Frames come from this scene, so a pixel's colour tells which half of the picture it came
        // from.
        ProcessCameraProvider.scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).also { scene ->
            for (x in 0 until 64) for (y in 0 until 48) scene.setPixel(x, y, if (x < 32) Color.RED else Color.BLUE)
        }
        page = TestApp.page()
        TestApp.camera(page).let { (element, instance) -> this.element = element; this.instance = instance }
        // Listeners append types in order, so tests can compare the whole event list.
        for (type in listOf("initdone", "stop", "error")) element.addEventListener(type) { events.add(type) }
        // Registered before start, so the first initdone is recorded.
        instance.registerInitDoneCallbackByJs()
        instance.registerStopCallbackByJs()
        instance.startByJs("back")
        TestApp.idle()
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due, so timers and repeating
     * frames fire.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Resolves the id from createCameraContextByJs to its proxy object.
     */
    private fun context() = UTSBridge.getJavaScriptClassInstance(createCameraContextByJs()) as CameraContextByJsProxy

    /**
     * Records the callback's first argument, or null when it has none.
     */
    private fun callback() = UTSCallback { calls.add(it.getOrNull(0)) }

    private fun errCode(i: Int) = (calls[i] as CameraContextFail).errCode

    @Test
    fun contextNeedsTheCameraViewOnTheTopPage() {
        // A positive id means a context was made; 0 means the top page has no camera view.
        assertTrue(createCameraContextByJs() > 0)
        val dialog = UniPage(null, "dialog").also { page.getDialogPages().add(it) }
        // A dialog page over the page becomes the top one, and it holds no camera.
        assertEquals(0, createCameraContextByJs())
        val system = io.dcloud.uniappxv.runtime.UniDialogPage(null, "system", "uni:scanCode")
        dialog.`$getSystemDialogPages`()!!.add(system)
        val camera = system.body.appendChild(system.createElement("camera"))
        camera.appendChild(system.createElement("native-view", CAMERA_VIEW_ID))
        // Now a system dialog page over the dialog is on top, holding a camera with the native
        // view.
        assertTrue(createCameraContextByJs() > 0)
        io.dcloud.uniapp.UniAppHost.pages.clear()
        assertEquals(0, createCameraContextByJs())
        // A known code is kept, while an unknown one such as 12345 gives 2003100.
        assertEquals(listOf<Number>(2003002, 2003100), listOf(getErrcode(2003002), getErrcode(12345)))
    }

    @Test
    fun takePhotoSavesTheFrameMirroredForTheFront() {
        instance.setPhotoResolutionByJs("low")
        context().takePhotoByJs(CameraContextTakePhotoOptionsJSONObject().also { it.success = callback(); it.complete = callback() })
        TestApp.idle()
        val photo = BitmapFactory.decodeFile((calls[0] as CameraContextTakePhotoResult).tempImagePath)
        // Low resolution scales the 64×48 scene to 640×480, and (10,10) lies in the red half.
        assertEquals(listOf(640, 480), listOf(photo.width, photo.height))
        assertTrue(Color.red(photo.getPixel(10, 10)) > 200)
        // complete gets the same result object as success.
        assertEquals(calls[0], calls[1])

        instance.switchCameraByJs("front")
        TestApp.idle()
        calls.clear()
        // Mirrored, x = 10 of the front photo maps to about x = 629 of 640, scene x ≈ 63, which is
        // in the blue half.
        element.takePhotoByJs(CameraContextTakePhotoOptionsJSONObject().also { it.selfieMirror = true; it.quality = "high"; it.success = callback() })
        TestApp.idle()
        assertTrue(Color.blue(BitmapFactory.decodeFile((calls[0] as CameraContextTakePhotoResult).tempImagePath).getPixel(10, 10)) > 200)

        instance.stopByJs()
        calls.clear()
        context().takePhotoByJs(CameraContextTakePhotoOptionsJSONObject().also { it.fail = callback(); it.complete = callback() })
        // Once stopped, the photo fails with 2003003, and complete receives the failure with its
        // message.
        assertEquals(2003003, errCode(0))
        assertEquals("take photo failed", (calls[1] as CameraContextFail).message)
    }

    @Test
    fun recordingGivesVideoAndThumbnailAndEndsOnTimeout() {
        val context = context()
        context.stopRecordByJs(CameraContextStopRecordOptionsJSONObject().also { it.fail = callback() })
        // Stopping when nothing is recording fails with 2003008.
        assertEquals(2003008, errCode(0))
        calls.clear()
        context.startRecordByJs(CameraContextStartRecordOptionsJSONObject().also { it.success = callback() })
        idleFor(300)
        context.stopRecordByJs(CameraContextStopRecordOptionsJSONObject().also { it.compressed = true; it.success = callback() })
        TestApp.idle()
        // Index 1, because calls[0] is startRecord's success.
        val result = calls[1] as CameraContextStopRecordResult
        assertTrue(File(result.tempVideoPath).length() > 0 && File(result.tempThumbPath).length() > 0)

        calls.clear()
        // A timeout of 1 falls within the 1000 ms idled, so the recording stops by itself and
        // timeoutCallback gets the stop result.
        element.startRecordByJs(CameraContextStartRecordOptionsJSONObject().also { it.timeout = 1; it.timeoutCallback = callback() })
        idleFor(1000)
        assertTrue(calls[0] is CameraContextStopRecordResult)
    }

    @Test
    fun zoomStaysWithinTheCameraRange() {
        context().setZoomByJs(CameraContextSetZoomOptionsJSONObject().also { it.zoom = 3; it.success = callback() })
        assertEquals(3f, context().getCurrentZoomByJs())
        element.setZoomByJs(20)
        // 20 is clamped to 8, the camera's largest zoom here. element.setZoomByJs adds no
        // callback, so calls holds only the first success.
        assertEquals(8f, element.getCurrentZoomByJs())
        assertEquals(1, calls.size)
    }

    @Test
    fun framesReachTheListenerWhileStarted() {
        // Small gives 240×320 frames at 4 bytes a pixel: 240 × 320 × 4 = 307200 bytes.
        instance.setFrameSizeByJs("small")
        TestApp.idle()
        val frames = ArrayList<CameraContextOnCameraFrame>()
        val context = context()
        val listener = UTSBridge.getJavaScriptClassInstance(context.onCameraFrameByJs(UTSCallback { frames.add(it[0] as CameraContextOnCameraFrame) })) as CameraContextCameraFrameListenerByJsProxy
        idleFor(300)
        // Registering a listener alone delivers nothing until start.
        assertEquals(0, frames.size)
        listener.startByJs(CameraContextCameraFrameListenerStartOptionsJSONObject())
        idleFor(300)
        assertTrue(frames.isNotEmpty())
        assertEquals(listOf<Number>(240, 320, 240 * 320 * 4), listOf(frames[0].width, frames[0].height, frames[0].data.size))
        listener.stopByJs(CameraContextCameraFrameListenerStopOptionsJSONObject())
        val seen = frames.size
        idleFor(300)
        assertEquals(seen, frames.size)
    }

    @Test
    fun originalFramesReachTheCallbackUntilOff() {
        val images = ArrayList<ImageProxy>()
        // Each image is closed once recorded, freeing it for the next frame.
        context().onAndroidCameraOriginalFrameByJs(UTSCallback { (it[0] as ImageProxy).also { image -> images.add(image); image.close() } })
        idleFor(300)
        // Three frames arrive in 300 ms here; after off the count stays at 3.
        assertEquals(3, images.size)
        context().offAndroidCameraOriginalFrameByJs()
        idleFor(300)
        assertEquals(3, images.size)
    }

    @Test
    fun cameraControlsAndLifecycle() {
        assertEquals(listOf("initdone"), events)
        instance.setFlashByJs("torch")
        // Binding again returns the camera in use, whose torch state follows the flash mode: 1 for
        // torch, 0 for off.
        val camera = ProcessCameraProvider.getInstance(activity).get().bindToLifecycle(activity, androidx.camera.core.CameraSelector.DEFAULT_BACK_CAMERA) as StandInCamera
        assertEquals(1, camera.torchState.value)
        instance.setFlashByJs("off")
        assertEquals(0, camera.torchState.value)

        // Ties the camera instance to the activity lifecycle, so pausing stops it with a stop
        // event and resuming starts it again with initdone.
        UTSAndroid.onActivityLifecycle(UTSAcvitiyLifeCycleCallbackByJs(instance))
        TestApp.controller.pause()
        assertEquals(listOf("initdone", "stop"), events)
        TestApp.controller.resume()
        TestApp.idle()
        assertEquals(listOf("initdone", "stop", "initdone"), events)

        // Without the camera permission, a start after destoryByJs reports error.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        instance.destoryByJs()
        instance.startByJs("back")
        assertEquals("error", events.last())
        element.requestRecordAudioPermissionByJs(UTSCallback { calls.add("audio") })
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // Answering with 0, which is PERMISSION_GRANTED, runs the callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        assertEquals(listOf("audio"), calls)
    }

    @Test
    fun scannerProxyNeedsAScanner() {
        // With no scanner, getAndroidScannerByJs gives 0 instead of an id.
        androidScanner = null
        assertEquals(0, getAndroidScannerByJs())
        initAndroidScannerByJs(BarcodeScanner())
        assertTrue(UTSBridge.getJavaScriptClassInstance(getAndroidScannerByJs()) is AndroidScannerByJsProxy)
    }
}
