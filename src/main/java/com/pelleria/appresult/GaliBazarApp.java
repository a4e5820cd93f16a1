/*
 * Empty Application subclass that adds no state or behaviour to the default application lifecycle.
 */
package com.pelleria.appresult;

import android.app.Application;

public final class GaliBazarApp extends Application {
}
