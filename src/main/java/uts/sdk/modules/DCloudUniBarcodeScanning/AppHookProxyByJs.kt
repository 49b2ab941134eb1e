/*
 * Exposes the inherited onCreate hook under a ByJs name and forwards the Application unchanged.
 */
package uts.sdk.modules.DCloudUniBarcodeScanning

import android.app.Application

open class AppHookProxyByJs : AppHookProxy() {
    open fun onCreateByJs(application: Application) {
        return this.onCreate(application)
    }

}
