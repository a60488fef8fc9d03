// Stand-in for the Belritra SDK's JSON helpers.
package com.belritra.datacapture.core.internal.sdk.utils

import org.json.JSONObject

object JsonUtils {
    @JvmStatic
    fun jsonFromObject(value: Map<String, Any>): String = JSONObject(value).toString()
}
