/*
 * Lazily walks a GeneratorSequence as an Iterator. The first value comes from getInitialValue,
 * each later one from getNextValue applied to the previous value, and null ends it. state is -2
 * before the first value, -1 when the next value is due, 1 when one is ready, and 0 at the end.
 */
package unnamed

import java.util.NoSuchElementException

class GeneratorIterator(val source: GeneratorSequence<Any>) : Iterator<Any> {

    var nextValue: Any? = null
    var state: Int = -2

    fun calcNext() {
        val value = if (this.state == -2) {
            this.source.getInitialValue()
        } else {
            // Only reached with state -1, after next() has returned nextValue, so the previous
            // value seeds this step.
            this.source.getNextValue(this.nextValue!!)
        }
        this.nextValue = value
        this.state = if (value != null) 1 else 0
    }

    override fun hasNext(): Boolean {
        if (this.state < 0) {
            calcNext()
        }
        return this.state == 1
    }

    override fun next(): Any {
        if (this.state < 0) {
            calcNext()
        }
        if (this.state == 0) {
            throw NoSuchElementException()
        }
        val result = this.nextValue as Any
        // Setting -1 defers computing the following value until hasNext or next is called again.
        this.state = -1
        return result
    }
}
