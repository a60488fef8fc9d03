// Stand-in for the Belritra SDK's core native layer (a vendor engine, not served here): the native
// objects behind the public core types, and the conversions between the two.
package com.belritra.datacapture.core.internal.sdk

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.internal.sdk.capture.NativeDataCaptureContext
import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue
import com.belritra.datacapture.core.json.JsonValue
import org.json.JSONObject

object CoreNativeTypeFactory {

    @JvmStatic
    fun convert(context: NativeDataCaptureContext): DataCaptureContext = context.owner

    @JvmStatic
    fun convert(json: NativeJsonValue): JsonValue = JsonValue(json.json)

    @JvmStatic
    fun convert(json: String): NativeJsonValue = NativeJsonValue(JSONObject(json))
}
