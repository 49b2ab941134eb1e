/*
 * Checks how canvas contexts are created through the async JS API under Robolectric. Every success
 * value, formatted failure and completion marker goes into one list in call order. Each test boots
 * the app, takes its page, and builds canvas elements on it. A canvas element only gets a render
 * view when UniNativeCanvasByJs is constructed on it. The tests then check when the callbacks run:
 * at once for a bound canvas, deferred until binding for a canvas that shows up later, and as a
 * failure when there is no page or no view.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import android.graphics.drawable.ColorDrawable
import calvevo.AeroPath.TestApp
import io.dcloud.canvas.UniCanvasContext
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CanvasTest {
    /**
     * Success adds the context, fail adds "errCode message" and complete adds "complete". Whole
     * callback sequences can then be compared with a single assertEquals; JUnit gives each test a
     * fresh instance, so the list starts empty.
     */
    private val calls = ArrayList<Any?>()
    private lateinit var page: UniPage

    @Before
    fun boot() {
        TestApp.start()
        page = TestApp.page()
    }

    /**
     * The element is created detached; tests append it to the body before creating a context,
     * except where a missing canvas is the point.
     */
    private fun canvas(id: String) = page.createElement("canvas", id) as UniCanvasElementByJs

    private fun create(id: String, component: ComponentPublicInstance? = null) =
        createCanvasContextAsyncByJs(CreateCanvasContextAsyncOptionsJSONObject().also {
            it.id = id
            it.component = component
            it.success = UTSCallback { a -> calls.add(a[0]) }
            // Fail assumes its first argument is a UniError and flattens it, so a failure reads
            // like "-1 canvas id invalid.".
            it.fail = UTSCallback { a -> calls.add((a[0] as UniError).let { e -> "${e.errCode} ${e.message}" }) }
            it.complete = UTSCallback { calls.add("complete") }
        })

    @Test
    fun contextOfABoundCanvasCarriesItsIds() {
        val el = page.body.appendChild(canvas("c1")) as UniCanvasElementByJs
        // Binding gives the element a render view, so the following create resolves synchronously
        // instead of waiting.
        UniNativeCanvasByJs(el)
        create("c1")
        val context = calls[0] as UniCanvasContext
        // App and page ids come from the page, the element id from the element, and the canvas id
        // from its render view.
        assertEquals(listOf(page.appId, page.pageId, el.elementId, el.getRenderViewByJs()!!.getCanvasId()),
            listOf(context.appId, context.pageId, context.elementId, context.canvasId))
        assertEquals(listOf(context, "complete"), calls)
        // A later ready signal does not run the callbacks a second time, so the count stays at 2.
        el.notifyViewReadyByJs()
        assertEquals(2, calls.size)
    }

    @Test
    fun missingCanvasWaitsForTheNextRender() {
        create("late")
        // The id matches nothing yet, so the request is held rather than failed.
        assertEquals(0, calls.size)
        val el = page.body.appendChild(canvas("late")) as UniCanvasElementByJs
        page.notifyRenderChange()
        // After the render change the element exists but has no native view, so the request keeps
        // waiting.
        assertEquals(0, calls.size)
        // Binding the native canvas is what finally delivers the held request.
        UniNativeCanvasByJs(el)
        assertEquals(UniCanvasContext::class.java, calls[0]!!.javaClass)

        calls.clear()
        create("never")
        page.notifyRenderChange()
        page.notifyRenderChange()
        // The id "never" never appears, so by the second render change the request fails with -1
        // and still completes.
        assertEquals(listOf("-1 canvas id invalid.", "complete"), calls)
    }

    @Test
    fun noPageFailsAtOnce() {
        // With the host's page list emptied there is no page to search, so the failure is
        // immediate.
        io.dcloud.uniapp.UniAppHost.pages.clear()
        create("c1")
        assertEquals(listOf("-1 canvas id invalid.", "complete"), calls)
    }

    @Test
    fun componentSearchCoversOnlyItsSubtreeAndRoot() {
        val root = page.body.appendChild(canvas("root")) as UniCanvasElementByJs
        UniNativeCanvasByJs(root)
        UniNativeCanvasByJs(page.body.appendChild(canvas("outside")) as UniCanvasElementByJs)
        // The search covers only the component's root and its subtree, so "root" is found and the
        // sibling "outside" is not.
        val component = ComponentPublicInstance(page, root)
        create("root", component)
        assertEquals(UniCanvasContext::class.java, calls[0]!!.javaClass)
        calls.clear()
        create("outside", component)
        // The unmatched request is held, not failed, so no callback at all is recorded.
        assertEquals(0, calls.size)
    }

    @Test
    fun readyWithoutViewFails() {
        val el = page.body.appendChild(canvas("c1")) as UniCanvasElementByJs
        // Ready was signalled without a native canvas, which gives -2 instead of a held request.
        el.notifyViewReadyByJs()
        create("c1")
        assertEquals(listOf("-2 canvas view invalid.", "complete"), calls)
    }

    @Test
    fun nativeCanvasBindsPaintsAndReleasesItsView() {
        val el = page.body.appendChild(canvas("c1")) as UniCanvasElementByJs
        // A listener registered before binding waits until the native canvas exists.
        el.onViewReadyByJs(UTSCallback { calls.add("ready") })
        assertNull(el.getRenderViewByJs())
        assertEquals(0, calls.size)
        val native = UniNativeCanvasByJs(el)
        assertEquals(listOf("ready"), calls)
        // A listener registered after binding runs at once.
        el.onViewReadyByJs(UTSCallback { calls.add("now") })
        assertEquals(listOf("ready", "now"), calls)
        native.updateBackgroundByJs("#FF0000")
        // "#FF0000" parses to opaque red, 0xFFFF0000, on the render view's background.
        assertEquals(0xFFFF0000.toInt(), (el.getRenderViewByJs()!!.background as ColorDrawable).color)
        assertNotNull(el.getAndroidView())
        native.destroyByJs()
        assertNull(el.getRenderViewByJs())
    }
}
