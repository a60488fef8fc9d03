// Stand-in for the Belritra SDK's component deserializer type.
package com.belritra.datacapture.core.component.serialization

import com.belritra.datacapture.core.internal.module.serialization.NativeDataCaptureComponentDeserializer

interface DataCaptureComponentDeserializer {
    fun _componentDeserializerImpl(): NativeDataCaptureComponentDeserializer
}
