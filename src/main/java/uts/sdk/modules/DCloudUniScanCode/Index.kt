/*
 * Implements barcode scanning on Android along two paths. scanCode opens a scan dialog page and
 * waits for the page to raise events; the utsNativeProcess functions send camera frames or a photo
 * file to the shared androidScanner and report results through callbacks. scanCode makes a unique
 * pair of event names, passes them in the page URL, and turns whichever event fires into success
 * or fail, followed by complete. The frame path converts each BarcodeInformation to a map and
 * decides between a multi-code selection view and a direct result, using the module flag set by
 * setScanCodeSelectionShowStatus. The ByJs variants adapt UTSCallback objects into Kotlin
 * functions and forward to the native versions.
 */
package uts.sdk.modules.DCloudUniScanCode

import android.widget.ImageView

import io.dcloud.uniapp.extapi.`$off` as uni__off
import io.dcloud.uniapp.extapi.`$on` as uni__on
import io.dcloud.uniapp.extapi.openDialogPage
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.times
import io.dcloud.uts.toString

import uts.sdk.modules.DCloudUniCamera.AndroidFrameScannerOptions
import uts.sdk.modules.DCloudUniCamera.AndroidPhotoScannerOptions
import uts.sdk.modules.DCloudUniCamera.BarcodeInformation
import uts.sdk.modules.DCloudUniCamera.ScreenShot
import uts.sdk.modules.DCloudUniCamera.androidScanner
import uts.sdk.modules.DCloudUniCamera.createCameraContext
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageOptions

/**
 * 状态码选择状态（是否在扫码界面，避免多次弹出选择状态码界面）
 */
private var scanCodeSelectionShowStatus = false

fun scanCode(options :ScanCodeOptions?) {
    // The id joins the current time in milliseconds with the floor of random times 10000000, both
    // in base 10. For example, time 1000 and random part 42 give "100042". This keeps the event
    // names of overlapping calls apart.
    val pageId = Date.now().toString(10) + Math.floor(
        Math.random() * 10000000.0
    ).toString(10);
    val successEventName = "uni_scan_code_$pageId" + "_success";
    val failedEventName = "uni_scan_code_$pageId" + "_fail";
    //是否仅从相机扫码
    val onlyFromCamera = options?.onlyFromCamera ?: false;

    //解析扫码码类型，拼接为字符串参数
    var scanTypeQuery = "";
    if (options != null && options.scanType != null) {
        // Joins the entries with commas, giving index 0 no prefix, so ["qrCode","barCode"] becomes
        // "qrCode,barCode".
        options.scanType!!.forEach { source, index ->
            var append = if (numberEquals(index, 0)) {
                ""
            } else {
                ","
            }
            append += source
            scanTypeQuery += append
        }
    }
    // A null or empty scanType adds no scanType parameter at all, rather than an empty one.
    scanTypeQuery = if (scanTypeQuery.length != 0) {
        "&scanType=${scanTypeQuery}"
    } else {
        ""
    };
    // The page reads these query parameters, for example
    // "successEventName=uni_scan_code_100042_success&failEventName=uni_scan_code_100042_fail&onlyFromCamera=false&scanType=qrCode".
    val parameters =
        "successEventName=$successEventName&failEventName=$failedEventName&onlyFromCamera=$onlyFromCamera$scanTypeQuery";
    uni__on(successEventName) { data ->
        val resultString = data!!["result"] as String;
        val scanTypeString = data["scanType"] as String;
        val result = ScanCodeSuccess(
            result = resultString,
            scanType = scanTypeString
        );
        if (options != null && options.success != null) {
            options.success!!.invoke(result)
        }


        // complete receives the same ScanCodeSuccess object that success received.
        if (options != null && options.complete != null) {
            options.complete!!.invoke(result);
        }
    };

    // The fail payload is ignored, and callers always get an empty ScanCodeFail.
    uni__on(failedEventName) { data ->
        val result = ScanCodeFail();
        if (options != null && options.fail != null) {
            options.fail!!.invoke(result)
        }
        if (options != null && options.complete != null) {
            options.complete!!.invoke(result);
        }
    };
    // The listeners are registered before the page opens, so an event raised at once is not
    // missed.
    openDialogPage(
        OpenDialogPageOptions(
            url = "uni:scanCode?$parameters",
            animationType = "zoom-fade-out",
            hideNavBar = true,
            fail = { data ->
                uni__off(successEventName, null);
                uni__off(failedEventName, null);
            }
        )
    )
}

/**
 * Copies the five BarcodeInformation fields into a map keyed by field name, the shape that every
 * result callback receives.
 */
fun toBarcodeInformationMap(value: BarcodeInformation): Map<String, Any>{
    val map = Map<String, Any>()
    map.put("result", value.result)
    map.put("scanType", value.scanType)
    map.put("charset", value.charset)
    map.put("rawData", value.rawData)
    map.put("scanArea", value.scanArea)
    return map
}

/**
 * Keeps the input order, so index i of the output describes barcode i.
 */
fun toBarcodeInformationMaps(barcodeInformation: UTSArray<BarcodeInformation>): UTSArray<Map<String, Any>> {
    val barcodeInformationMapArray: UTSArray<Map<String, Any>> = UTSArray<Map<String, Any>>()
    barcodeInformation.forEach {
        barcodeInformationMapArray.push(
            toBarcodeInformationMap(it)
        )
    }
    return barcodeInformationMapArray
}

fun drawImage(element: UniElement,screenShot:ScreenShot){
    // Only an ImageView is drawn into; any other view type is left unchanged.
    val imageView = element.getAndroidView()
    if (imageView is ImageView){
        DrawHelper.drawImageWithBitmap(imageView,screenShot.bitmap)
    }
}

/**
 * While the flag is true, the frame handler skips the selection branch, so more than one code goes
 * to singleBarSuccessCallback instead.
 */
fun setScanCodeSelectionShowStatus(show: Boolean){
    scanCodeSelectionShowStatus = show
}

fun utsNativeProcessScanBarCode(
    scanType: UTSArray<String>,
    width: Number,
    height: Number,
    element: UniElement,
    showSelectViewCallback : (show: Boolean)-> Unit,
    attachTipViewCallback : (barcodeInformation: UTSArray<Map<String, Any>>)-> Unit,
    singleBarSuccessCallback: (barcodeInformation: UTSArray<Map<String, Any>>)-> Unit,
    failCallback : (error: String)-> Unit,
    zoomCallback : ()-> Unit,
    lightCallback: (light: Boolean)-> Unit,
) {
    // If createCameraContext returns null, no frame listener is registered and no callback ever
    // fires.
    val cameraContext = createCameraContext()
    cameraContext?.onAndroidCameraOriginalFrame { image ->
        val scanner = androidScanner
        if (scanner == null) {
            // The frame is closed before returning, because it will not reach the scanner, which
            // would otherwise consume it.
            image.close()
            failCallback("scanner not found")
            return@onAndroidCameraOriginalFrame
        }
        scanner.processScanBarCode(
            AndroidFrameScannerOptions(
                image = image,
                scanType = scanType,
                needScreenshot = true,
                viewWidth = width.toInt(),
                viewHeight = height.toInt(),
                listener = AndroidScannerFrameListenerImpl(
                    onSuccess = { barcodeInformations, screenShot ->

                        val resultArray = toBarcodeInformationMaps(barcodeInformations)

                        when{
                            // 多码状态且截屏图片不为空并且多码选择状态码页面并未调用
                            barcodeInformations.length > 1 && screenShot != null && !scanCodeSelectionShowStatus->{
                                //移除相机预览回调，阻止无效扫码（加快跳转下一页
                                cameraContext?.offAndroidCameraOriginalFrame()
                                // The selection view is shown first, the screenshot is then drawn
                                // into the element, and the tip markers are attached last.
                                showSelectViewCallback(true)
                                drawImage(element, screenShot)
                                attachTipViewCallback(resultArray)
                            }
                            //单码状态码显示扫描结果
                            !numberEquals(barcodeInformations.length, 0)->{
                                // Reached for exactly one code, or for several when the selection
                                // flag is set or there is no screenshot. With zero codes, neither
                                // branch runs and nothing is reported.
                                singleBarSuccessCallback(resultArray)
                            }
                        }


                    },
                    onFail = { message ->
                        failCallback(message)
                    },
                    onAutoZoom = {
                       zoomCallback()
                    },
                    onAutoLight = {isAutoLight ->
                        lightCallback(isAutoLight)
                    }
                )
            )
        )
    }
}

fun utsNativeProcessScanBarCodeWithPhoto(
    filePath: String,
    scanType: UTSArray<String>,
    singleBarSuccessCallback: (barcodeInformation: UTSArray<Map<String, Any>>)-> Unit,
    failCallback : (error: String)-> Unit
) {
    // Throws if the app context is null, because of the non-null assertion.
    val applicationContext = UTSAndroid.getAppContext()!!
    val options = AndroidPhotoScannerOptions(
        applicationContext,
        filePath,
        scanType,
        listener = AndroidScannerPhotoListenerImpl(
            onSuccess = { barcodeInformations, screenShot ->
                val results = toBarcodeInformationMaps(barcodeInformations)
                singleBarSuccessCallback(results)
            },
            onFail = { message ->
                failCallback(message)
            }
        )
    )
    // With no androidScanner, the call is skipped and neither callback runs.
    androidScanner?.processScanBarCodeWithPhoto(options)
}

fun scanCodeByJs(options :ScanCodeOptionsJSONObject?) {
    // Each JSON callback is forwarded only if present. A null options object stays null, so
    // scanCode still opens the page with its defaults.
    scanCode(if(options!=null){
        ScanCodeOptions(
            onlyFromCamera = options.onlyFromCamera,
            scanType = options.scanType,
            success = {res->
                options.success?.invoke(res)
            },
            fail = {err->
                options.fail?.invoke(err)
            },
            complete = {res->
                options.complete?.invoke(res)
            },
        )
    }else{
        null
    })
}

fun setScanCodeSelectionShowStatusByJs(show: Boolean){
    return setScanCodeSelectionShowStatus(show)
}

fun utsNativeProcessScanBarCodeByJs(
    scanType: UTSArray<String>,
    width: Number,
    height: Number,
    element: UniElement,
    showSelectViewCallback : UTSCallback,
    attachTipViewCallback : UTSCallback,
    singleBarSuccessCallback: UTSCallback,
    failCallback : UTSCallback,
    zoomCallback : UTSCallback,
    lightCallback: UTSCallback
) {
    // The wrapper is cached on the UTSCallback's fnJS, so repeated calls with the same callback
    // reuse one Kotlin function. The cast assumes any existing fnJS already has this function
    // type.
    val showSelectViewFn = (showSelectViewCallback.fnJS ?: { show: Boolean ->
        showSelectViewCallback.invoke(show)
    }.also {
        showSelectViewCallback.fnJS = it
    }) as (show: Boolean)-> Unit
    val attachTipViewFn = (attachTipViewCallback.fnJS ?: { barcodeInformation: UTSArray<Map<String, Any>> ->
        attachTipViewCallback.invoke(barcodeInformation)
    }.also {
        attachTipViewCallback.fnJS = it
    }) as (barcodeInformation: UTSArray<Map<String, Any>>)-> Unit
    val singleBarSuccessFn = (singleBarSuccessCallback.fnJS ?: { barcodeInformation: UTSArray<Map<String, Any>> ->
        singleBarSuccessCallback.invoke(barcodeInformation)
    }.also {
        singleBarSuccessCallback.fnJS = it
    }) as (barcodeInformation: UTSArray<Map<String, Any>>)-> Unit
    val failFn = (failCallback.fnJS ?: { error: String ->
        failCallback.invoke(error)
    }.also {
        failCallback.fnJS = it
    }) as (error: String)-> Unit
    val zoomFn = (zoomCallback.fnJS ?: {
        zoomCallback.invoke()
    }.also {
        zoomCallback.fnJS = it
    }) as ()-> Unit
    val lightFn = (lightCallback.fnJS ?: { light: Boolean ->
        lightCallback.invoke(light)
    }.also {
        lightCallback.fnJS = it
    }) as (light: Boolean)-> Unit
    // All six adapted functions are passed in the native parameter order.
    return utsNativeProcessScanBarCode(scanType,width,height,element,showSelectViewFn,attachTipViewFn,singleBarSuccessFn,failFn,zoomFn,lightFn)
}

fun utsNativeProcessScanBarCodeWithPhotoByJs(
    filePath: String,
    scanType: UTSArray<String>,
    singleBarSuccessCallback: UTSCallback,
    failCallback : UTSCallback,
) {
    // This uses the same fnJS caching as the frame variant, only for the success and fail
    // callbacks.
    var singleBarSuccessFn = (singleBarSuccessCallback.fnJS ?: { barcodeInformation: UTSArray<Map<String, Any>> ->
        singleBarSuccessCallback.invoke(barcodeInformation)
    }.also {
        singleBarSuccessCallback.fnJS = it
    }) as (barcodeInformation: UTSArray<Map<String, Any>>)-> Unit
    var failFn = (failCallback.fnJS ?: { error: String ->
        failCallback.invoke(error)
    }.also {
        failCallback.fnJS = it
    }) as (error: String)-> Unit
    // Forwards the file path and scan types unchanged to the native photo scanner.
    return utsNativeProcessScanBarCodeWithPhoto(filePath,scanType,singleBarSuccessFn,failFn)
}
