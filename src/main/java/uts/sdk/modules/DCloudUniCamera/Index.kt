/*
 * Provides module entry points that find the camera on the visible page and hand native objects to
 * JS. createCameraContextByJs and getAndroidScannerByJs wrap an object in a proxy, register it
 * with UTSBridge and return its id, or return 0 when there is nothing to wrap. The scanner is a
 * single module-wide value: initAndroidScanner sets it and getAndroidScanner reads it.
 */
package uts.sdk.modules.DCloudUniCamera

import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.Map
import io.dcloud.uts.UTSBridge
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

val UniCameraErrorSubject = "uni-camera";
@JvmField
var androidScanner: AndroidScanner? = null;

/**
 * Returns null when no element with the camera id is found, when the element found is not a
 * UniNativeViewElement, or when no UniCameraElement encloses it.
 */
val createCameraContext: () -> CameraContext? = fun(): CameraContext? {
	val nativeCameraElement = getNativeCameraElement();
	if (nativeCameraElement == null) {
		return null;
	}
	if (nativeCameraElement !is UniNativeViewElement) {
		return null;
	}
	val uniCameraElement = resolveCameraElement(nativeCameraElement) ?: return null;
	return CameraContextImpl(uniCameraElement);
}



val CameraErrorCodes = Map<Number, String>(
	_uA(
		_uA(2003002, "permission denied"),
		_uA(2003003, "take photo failed"),
		_uA(2003004, "camera is disabled"),
		_uA(2003005, "camera is in use"),
		_uA(2003006, "camera fatal error"),
		_uA(2003007, "video path is empty"),
		_uA(2003008, "recording failed"),
		_uA(2003009, "the application enters the background"),
		_uA(2003100, "system error"),
		_uA(2003101, "compress video fail")
	)
);


/**
 * Keeps a code only if CameraErrorCodes lists it. For example, 2003005 is returned unchanged,
 * while 1234 becomes 2003100.
 */
fun getErrcode(errCode: Number): Number {
	if (CameraErrorCodes.get(errCode) != null) {
		return errCode;
	}

	return 2003100;
}

/**
 * The search starts at the parent, so the given element is never returned itself. A null element
 * or no enclosing UniCameraElement gives null.
 */
fun resolveCameraElement(element: UniElement?): UniCameraElement? {
	var parentElement = element?.parentElement;
	while (parentElement != null) {
		if (parentElement is UniCameraElement) {
			return parentElement;
		}

		parentElement = parentElement?.parentElement;
	}
	return null;
}

/**
 * Looks first at the last page, or at its last dialog page if it has any. Then it checks that
 * page's system dialog pages, and finally queries the page itself for the same id.
 */
fun getNativeCameraElement(): UniElement? {
	val pages = getCurrentPages()
	var currentPage: UniPage? = if (pages.length > 0) pages[pages.length - 1] else null
	// the topmost dialog page, if any, takes the place of the page itself
	val dialogPages = currentPage?.getDialogPages();
	if (dialogPages != null && dialogPages.length > 0) {
		currentPage = dialogPages[dialogPages.length - 1]
	}
	if (currentPage == null) {
		return null;
	}
	val systemDialogPages = currentPage.`$getSystemDialogPages`();
	var testSystemDialogPage: UniElement? = null;

	if (systemDialogPages != null && systemDialogPages.length > 0) {

		// Walks from the last index down, so the latest system dialog that holds the camera
		// element wins.
		for (i in systemDialogPages.length.toInt() - 1 downTo 0) {
			val testPage = systemDialogPages.get(i) as UniDialogPage?;
			testSystemDialogPage = testPage?.getElementById("uni-camera-bW5hdGl2ZS1jYW1lcmE=");
			if (testSystemDialogPage != null) {
				break;
			}
		}
	}

	if (testSystemDialogPage != null) {
		return testSystemDialogPage;
	}
	return currentPage.querySelector("#uni-camera-bW5hdGl2ZS1jYW1lcmE=");
}

fun initAndroidScannerByJs(scanner: AndroidScanner) {
	initAndroidScanner(scanner);
}

fun getAndroidScannerByJs(): Int {
	val scanner = getAndroidScanner();
	if (scanner != null) {
		return UTSBridge.registerJavaScriptClassInstance(AndroidScannerByJsProxy(scanner));
	}
	return 0;
}

fun initAndroidScanner(scanner: AndroidScanner) {
	androidScanner = scanner;
}

fun getAndroidScanner(): AndroidScanner? {
	return androidScanner;
}

fun createCameraContextByJs(): Int {
	val cameraContext = createCameraContext();
	if (cameraContext != null) {
		return UTSBridge.registerJavaScriptClassInstance(CameraContextByJsProxy(cameraContext));
	}

	return 0;
}
