/*
 * Checks and requests Android runtime permissions for the current uni activity, with wrapper
 * functions for JS callers. The request turns the grant and deny callbacks into a promise that
 * resolves to a Boolean and never rejects.
 */
package uts.sdk.modules.aeropathRuntimePermission

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

/**
 * 检查运行时权限是否已授予
 * @param permissions 权限
 * @returns 是否授予
 */
val hasRuntimePermissions = { permissions: UTSArray<String> ->
	UTSAndroid.checkSystemPermissionGranted(UTSAndroid.getUniActivity()!!, permissions)
}

/**
 * 请求运行时权限
 * @param permissions 权限
 * @returns 请求结果
 */
val requestRuntimePermissions = { permissions: UTSArray<String> ->
	UTSPromise<Boolean>{ resolve, reject ->
		UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, permissions, { allRight, _ ->
			resolve(allRight)
		}, { _, _ ->
			// 拒绝时返回 false
			resolve(false)
		})
	}	
}

/**
 * Only reports the current grant state and shows no prompt.
 */
fun hasRuntimePermissionsByJs(permissions: UTSArray<String>): Boolean {
	return hasRuntimePermissions(permissions)
}

/**
 * Returns the promise as a Deferred, which callers must await to get the result.
 */
suspend fun requestRuntimePermissionsByJs(permissions: UTSArray<String>): Deferred<Boolean> {
	return requestRuntimePermissions(permissions).toDeferred()
}
