package unnamed

/** Looks up UPI response parameters, whose keys are lower-cased. */
object ParamKeys {
    /** UPI response codes that mean success. */
    val successCodes = setOf("00", "0")

    /** The first non-blank value among the names. */
    fun firstValue(params: Map<String, String>, vararg names: String): String? =
        names.map { params[it.lowercase()] }.firstOrNull { !it.isNullOrBlank() }
}
