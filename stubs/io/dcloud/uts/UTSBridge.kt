// Stand-in for the app runtime (io.dcloud.uts): native instances that JS holds by id.
package io.dcloud.uts

object UTSBridge {
    private val instances = HashMap<Int, Any>()
    private var nextId = 1

    fun registerJavaScriptClassInstance(instance: Any): Int {
        val id = nextId++
        instances[id] = instance
        return id
    }

    /** How the JS side finds a registered instance again. */
    fun getJavaScriptClassInstance(id: Int): Any? = instances[id]
}
