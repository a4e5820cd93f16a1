/*
 * Holds a UPI app's name and package name with data-class equality.
 */
package unnamed

data class UpiAppInfo(val name: String, val packageName: String)
