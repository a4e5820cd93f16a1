/*
 * Fixed-capacity stack of reusable instances. release pushes onto the top of items, and acquire
 * pops the most recently released instance or returns null when the pool is empty. size counts the
 * filled slots from index 0.
 */
package unnamed

open class ObjectPool<T : Any> {
    var size: Int = 0
    val items: Array<Any?>

    constructor(capacity: Int) {
        require(capacity > 0) { "The max pool size must be > 0" }
        this.items = arrayOfNulls(capacity)
    }

    /**
     * Defaults to 256 slots.
     */
    constructor() {
        this.items = arrayOfNulls(256)
    }

    @Suppress("UNCHECKED_CAST")
    open fun acquire(): T? {
        val count = this.size
        if (count > 0) {
            val newSize = count - 1
            val instance = this.items[newSize] as T
            // Nulling the vacated slot stops the pool from keeping a reference to an instance it
            // has handed out.
            this.items[newSize] = null
            this.size--
            return instance
        }
        return null
    }

    /**
     * When every slot is filled the instance is not stored and nothing is reported.
     */
    open fun release(instance: T?) {
        val count = this.size
        if (count < this.items.size) {
            this.items[count] = instance
            this.size = count + 1
        }
    }

    /**
     * Works like release, but first scans the filled slots by identity and throws
     * IllegalStateException if the instance is already pooled. It returns false instead of storing
     * when the pool is full.
     */
    open fun releaseChecked(instance: T): Boolean {
        var inPool = false
        for (i in 0 until this.size) {
            if (this.items[i] === instance) {
                inPool = true
                break
            }
        }
        check(!inPool) { "Already in the pool!" }
        val count = this.size
        if (count >= this.items.size) {
            return false
        }
        this.items[count] = instance
        this.size = count + 1
        return true
    }
}
