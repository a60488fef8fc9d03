// Stand-in for the Belritra SDK's native capture context: it knows the public context it serves.
package com.belritra.datacapture.core.internal.sdk.capture

import com.belritra.datacapture.core.capture.DataCaptureContext

class NativeDataCaptureContext(val owner: DataCaptureContext)
