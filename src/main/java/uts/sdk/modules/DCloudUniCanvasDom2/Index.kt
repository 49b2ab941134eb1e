/*
 * Resolves a canvas element by id and asynchronously hands back a UniCanvasContext for it. The
 * search uses the given component's root element when the component has a page, otherwise the
 * topmost page and then its topmost dialog page. When a page is known but the canvas is not found
 * yet, it waits for one render change and searches again. Success waits for the element's view to
 * be ready, and a shared flag keeps the callbacks from running more than once.
 */
package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.canvas.UniCanvasContext
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

val createCanvasContextAsync: (CreateCanvasContextAsyncOptions) -> Unit = fun(options: CreateCanvasContextAsyncOptions) {
    // Shared by onFail and onReady, so the first outcome wins and any later one is ignored.
    var done = false;
    val onFail = { code: Number, message: String ->
        if (!done) {
            done = true;
            val err = UniError("uni-createCanvasContextAsync", code, message);
            options.fail?.invoke(err);
            options.complete?.invoke();
        }
    };
    val onReady = { canvas: UniCanvasElement ->
        if (!done){
            done = true
            // A ready element can still lack a render view; that case fails with code -2, but
            // complete still runs.
            if (canvas.renderView != null) {
                val context = UniCanvasContext(canvas.uniPage.appId, canvas.uniPage.pageId, canvas.elementId, canvas.renderView!!.getCanvasId());
                options.success?.invoke(context);
            } else {
                val err = UniError("uni-createCanvasContextAsync", -2, "canvas view invalid.");
                options.fail?.invoke(err);
            }
            options.complete?.invoke();
        }
    };

    var targetCanvasEl: UniCanvasElement? = null;
    var targetCurrentPage: Any? = null;

    // A component with a page takes priority; its root element itself is checked before its
    // descendants.
    if (options.component != null && options.component!!.`$page` != null) {
        targetCurrentPage = options.component!!.`$page`;
        targetCanvasEl = queryCanvasElement(options.component?.`$el`, options.id);
    } else {
        val allPages: UTSArray<UniPage> = getCurrentPages();
        if (allPages.length > 0) {
            // The last entry of getCurrentPages is the topmost page.
            val currentPage = allPages[allPages.length-1];
            targetCurrentPage = currentPage;
            targetCanvasEl = queryCanvasElementInPage(currentPage, options.id);
            // The dialog page is searched only when the main page has no match, and it then
            // becomes the page to wait on.
            if (targetCanvasEl == null) {
                val dialogPages = currentPage.getDialogPages();
                if (dialogPages.length > 0) {
                    val currentDialogPage = dialogPages[dialogPages.length-1];
                    targetCurrentPage = currentDialogPage;
                    targetCanvasEl = queryCanvasElementInPage(currentDialogPage, options.id);
                }
            }
        }
    }
    // A page without the element may simply not have rendered it yet, so the lookup is retried
    // once after the next render change.
    if (targetCurrentPage != null && targetCanvasEl == null) {
        // Captured by the handler, which reads it only after onRenderChange has returned the real
        // id.
        var listenerId: Number? = 0;
        val currentPage = targetCurrentPage as UniPage;
        listenerId = currentPage.onRenderChange { e ->
            // One shot
            currentPage.offRenderChange(listenerId);
            // The retry searches the whole page, even when the first search was limited to a
            // component's root element.
            val targetCanvasEl = queryCanvasElementInPage(currentPage, options.id);
            if (targetCanvasEl == null) {
                onFail(-1, "canvas id invalid.");
            } else {
                targetCanvasEl.onViewReady { onReady(targetCanvasEl); }
            }
        };
    } else if (targetCanvasEl != null) {
        targetCanvasEl.onViewReady { onReady(targetCanvasEl); };
    } else {
        // Reached only when no page could be found at all, for example when there are no pages and
        // no component.
        onFail(-1, "canvas id invalid.");
    }
};

fun toCanvasElement(el: UniElement?): UniCanvasElement? {
    // An element whose id matches but is not a canvas gives null, so it is reported as an invalid
    // id.
    return if (el != null && el.tagName == "CANVAS") {
        el as UniCanvasElement;
    } else {
        null;
    };
}
fun queryCanvasElement(root: UniElement?, eleId: String): UniCanvasElement? {
    if (root == null) {
        return null;
    }
    if (root.id == eleId) {
        return toCanvasElement(root);
    }
    return toCanvasElement(root.querySelector("#" + eleId));
}

fun queryCanvasElementInPage(page: UniPage?, eleId: String): UniCanvasElement? {
    if (page == null) {
        return null;
    }
    return toCanvasElement(page.querySelector("#" + eleId));
}

fun createCanvasContextAsyncByJs(options: CreateCanvasContextAsyncOptionsJSONObject): Unit {
    // Each JS callback is wrapped so that one left null is skipped.
    return createCanvasContextAsync(
        CreateCanvasContextAsyncOptions(
            id = options.id,
            component = options.component,
            success = { a ->
                options.success?.invoke(a)
            },
            fail = { a ->
                options.fail?.invoke(a)
            },
            complete = {
                options.complete?.invoke();
            }
        )
    )
}
