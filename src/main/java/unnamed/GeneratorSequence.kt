package unnamed

/** A sequence from a first value and a function giving each next one; it ends at the first null. */
class GeneratorSequence<T : Any>(val getInitialValue: () -> T?, val getNextValue: (T) -> T?) : Sequence<T> {
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<T> = GeneratorIterator(this as GeneratorSequence<Any>) as Iterator<T>
}
