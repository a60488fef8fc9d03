// Stand-in for the Belritra SDK's native data capture component: an identified part of a context.
package com.belritra.datacapture.core.internal.sdk.component

class NativeDataCaptureComponent(val identifier: String)
