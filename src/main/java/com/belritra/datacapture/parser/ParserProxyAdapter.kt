/*
 * Implements ParserProxy by forwarding each call to a NativeParser and wrapping parse results as
 * ParsedData. Wrappers are looked up in a ProxyCache, keyed by the native result.
 */
package com.belritra.datacapture.parser

import com.belritra.datacapture.core.internal.sdk.component.NativeDataCaptureComponent
import com.belritra.datacapture.parser.internal.module.NativeParser
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.getGlobalProxyCache

internal class ParserProxyAdapter(
    private val nativeParser: NativeParser,
    internal val proxyCache: ProxyCache = getGlobalProxyCache()
) : ParserProxy {

    /**
     * Fetched once at construction and then returned on every call, so no new component object is
     * created per call.
     */
    private val dataCaptureComponentImpl: NativeDataCaptureComponent =
        nativeParser.asDataCaptureComponent()

    override val id: String
        get() = nativeParser.identifier

    override fun _dataCaptureComponentImpl(): NativeDataCaptureComponent = dataCaptureComponentImpl

    override fun _impl(): NativeParser = nativeParser

    override fun parseString(data: String): ParsedData {
        val nativeData = nativeParser.parseString(data)

        // Reuses the ParsedData already cached for this native result; only if none is found does
        // it build one and store it.
        return proxyCache.getByValueOrPut(ParsedData::class, nativeData) {
            ParsedData(nativeData)
        }
    }

    override fun parseRawData(data: ByteArray): ParsedData {
        val nativeData = nativeParser.parseRawData(data)

        // Same cache path as parseString, for byte input.
        return proxyCache.getByValueOrPut(ParsedData::class, nativeData) {
            ParsedData(nativeData)
        }
    }
}
