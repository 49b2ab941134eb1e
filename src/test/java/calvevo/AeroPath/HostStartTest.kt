/*
 * Boots the app under Robolectric and checks what the host's start leaves behind. It looks for the
 * barcode hook among UniAppHost.hooks, element classes for the camera, map, video and canvas tags,
 * and the exact set of classes the host skipped.
 */
package calvevo.AeroPath

import io.dcloud.uniapp.UniAppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.DCloudUniBarcodeScanning.AppHookProxy
import uts.sdk.modules.DCloudUniCamera.UniCameraElementByJs
import uts.sdk.modules.DCloudUniCanvasDom2.UniCanvasElementByJs
import uts.sdk.modules.DCloudUniMapTencent.UniMapElementByJs
import uts.sdk.modules.DCloudUniVideo.UniVideoElementByJs

@RunWith(RobolectricTestRunner::class)
class HostStartTest {
    @Test
    fun startRunsHooksRegistersTagsAndSkipsAbsentClasses() {
        val activity = TestApp.start()
        assertEquals("calvevo.AeroPath", activity.packageName)
        assertTrue(UniAppHost.hooks.any { it is AppHookProxy })

        val page = TestApp.page()
        assertTrue(page.createElement("camera") is UniCameraElementByJs)
        assertTrue(page.createElement("map") is UniMapElementByJs)
        assertTrue(page.createElement("video") is UniVideoElementByJs)
        // The second argument is the element id, and the tag name comes back upper-case.
        val canvas = page.createElement("canvas", "c1")
        assertTrue(canvas is UniCanvasElementByJs)
        assertEquals("CANVAS", canvas.tagName)

        // Compared as a whole, so any class added to or dropped from the skipped set fails the
        // test.
        assertEquals(
            setOf(
                "uts.sdk.modules.DCloudUniShareWithSystem.ShareWithSystemHook",
                "uts.sdk.modules.DCloudUniForm.UniInputElementRegister",
                "uts.sdk.modules.DCloudUniForm.UniTextareaElementRegister",
                "uts.sdk.modules.DCloudUniLoading.UniLoadingElementRegister",
                "uts.sdk.modules.DCloudUniLocationSystem.UniLocationSystemProviderImpl",
            ),
            UniAppHost.skipped,
        )
    }
}
