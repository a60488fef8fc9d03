// Stand-in for the Belritra SDK's data capture component: an identified part of a capture context.
package com.belritra.datacapture.core.component

import com.belritra.datacapture.core.internal.sdk.component.NativeDataCaptureComponent

interface DataCaptureComponent {
    val id: String

    fun _dataCaptureComponentImpl(): NativeDataCaptureComponent
}
