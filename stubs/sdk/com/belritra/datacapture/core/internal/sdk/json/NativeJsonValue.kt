// Stand-in for the Belritra SDK's native JSON value.
package com.belritra.datacapture.core.internal.sdk.json

import org.json.JSONObject

class NativeJsonValue(val json: JSONObject)
