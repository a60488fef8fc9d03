/*
 * Carries native deserializer callbacks into the Kotlin ParserDeserializerHelper. Native context
 * and JSON values are turned into their wrapper types through the shared ProxyCache. The helper is
 * then called, and for createParser the native parser behind the returned Parser goes back to the
 * caller. The cache entry made in createParser is what lets updateParserFromJson find that Parser
 * again.
 */
package com.belritra.datacapture.parser.serialization

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.core.internal.sdk.capture.NativeDataCaptureContext
import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue
import com.belritra.datacapture.core.json.JsonValue
import com.belritra.datacapture.parser.Parser
import com.belritra.datacapture.parser.ParserDataFormat
import com.belritra.datacapture.parser.internal.module.NativeParser
import com.belritra.datacapture.parser.internal.module.serialization.NativeParserDeserializerHelper
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.getGlobalProxyCache

internal class ParserDeserializerHelperReversedAdapter(
    private val helper: ParserDeserializerHelper,
    internal val proxyCache: ProxyCache = getGlobalProxyCache()
) : NativeParserDeserializerHelper() {

    override fun createParser(
        context: NativeDataCaptureContext,
        dataFormat: ParserDataFormat
    ): NativeParser {
        // Reuses the cached DataCaptureContext for this native context; it converts a new one only
        // if none is cached.
        val dataCaptureContext = proxyCache.getByValueOrPut(DataCaptureContext::class, context) {
            CoreNativeTypeFactory.convert(context)
        }

        val parser = helper.createParser(dataCaptureContext, dataFormat)
        // Links the new Parser to its native parser, which is what requireByValue in
        // updateParserFromJson looks up.
        proxyCache.put(Parser::class, parser, parser._impl())

        // The native caller needs a NativeParser, so the Parser is unwrapped with _impl().
        return proxyCache.getOrPut(Parser::class, null, parser) {
            parser._impl()
        }
    }

    override fun updateParserFromJson(parser: NativeParser, json: NativeJsonValue) {
        // Takes the Parser registered in createParser rather than wrapping the native parser
        // again.
        val parserProxy = proxyCache.requireByValue(Parser::class, parser)

        // Reuses a cached JsonValue for this native value, or else converts and stores one.
        val jsonValue = proxyCache.getByValueOrPut(JsonValue::class, json) {
            CoreNativeTypeFactory.convert(json)
        }

        helper.updateParserFromJson(parserProxy, jsonValue)
    }
}
