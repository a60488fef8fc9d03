/*
 * Parses the platform SDK level once into sdkVersion, using -1 when the string isn't numeric.
 */
package com.cyberix.vinscanner;

import android.app.Activity;

public class AQActivity extends Activity {
   static final int sdkVersion;
   static {
     int sv = -1;
     try {
       sv = Integer.parseInt(android.os.Build.VERSION.SDK);
     }
     catch (NumberFormatException nfe) {}
     sdkVersion = sv;
   }
}
