// Stand-in for the Belritra SDK's native component deserializer.
package com.belritra.datacapture.core.internal.module.serialization

class NativeDataCaptureComponentDeserializer
