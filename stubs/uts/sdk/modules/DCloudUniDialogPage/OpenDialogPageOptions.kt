// Stand-in for the app runtime's dialog-page module: the options of openDialogPage.
package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.UniError

open class OpenDialogPageOptions(
    val url: String,
    val animationType: String? = null,
    val hideNavBar: Boolean? = null,
    val fail: ((error: UniError) -> Unit)? = null,
)
