/*
 * Carries one resolved UPI payment outcome from ActivityResultHandler to the web page. isSuccess
 * requires both a SUCCESS status (any case) and a non-blank txnId or approvalRefNo. toJsonString
 * builds the object handed to window.__onNativeUpiResult.
 */
package unnamed

data class UpiResult(
    val status: String,
    val txnId: String?,
    val approvalRefNo: String?,
    val txnRef: String?,
    val responseCode: String?,
    val rawResponse: String?
) {
    val isSuccess: Boolean get() = status.equals("SUCCESS", ignoreCase = true) && (!approvalRefNo.isNullOrBlank() || !txnId.isNullOrBlank())
    fun toJsonString(): String {
        // Only backslashes and double quotes are escaped, backslashes first so the backslashes
        // added before quotes are not doubled. Null fields become empty strings, and rawResponse
        // is not written.
        val safeStatus = status.replace("\\", "\\\\").replace("\"", "\\\"")
        val safeTxnId = (txnId ?: "").replace("\\", "\\\\").replace("\"", "\\\"")
        val safeApprovalRefNo = (approvalRefNo ?: "").replace("\\", "\\\\").replace("\"", "\\\"")
        val safeTxnRef = (txnRef ?: "").replace("\\", "\\\\").replace("\"", "\\\"")
        val safeResponseCode = (responseCode ?: "").replace("\\", "\\\\").replace("\"", "\\\"")
        return "{\"status\":\"$safeStatus\",\"txnId\":\"$safeTxnId\",\"approvalRefNo\":\"$safeApprovalRefNo\",\"txnRef\":\"$safeTxnRef\",\"responseCode\":\"$safeResponseCode\"}"
    }
}
