// Stand-in for the app runtime's shared helpers (io.dcloud.uniappxv.vue.shared).
package io.dcloud.uniappxv.vue.shared

fun isNumber(value: Any?): Boolean = value is Number
