/*
 * Declares the callbacks the native deserializer makes while it builds or updates a parser.
 * @ProxyReversedAdapter ties it to NativeParserDeserializerHelper.
 * ParserDeserializerHelperReversedAdapter implements that native side and converts native
 * arguments into these types.
 */
package com.belritra.datacapture.parser.serialization

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.json.JsonValue
import com.belritra.datacapture.parser.Parser
import com.belritra.datacapture.parser.ParserDataFormat
import com.belritra.datacapture.parser.internal.module.serialization.NativeParserDeserializerHelper
import com.belritra.datacapture.tools.internal.sdk.ProxyCacheResult
import com.belritra.datacapture.tools.internal.sdk.ProxyFunction
import com.belritra.datacapture.tools.internal.sdk.ProxyReversedAdapter

@ProxyReversedAdapter(NativeParserDeserializerHelper::class)
interface ParserDeserializerHelper {

    /**
     * ParserDeserializerHelperReversedAdapter stores the returned Parser in the proxy cache, so a
     * later updateParserFromJson can find it again.
     */
    @ProxyFunction
    @ProxyCacheResult
    fun createParser(
        dataCaptureContext: DataCaptureContext,
        dataFormat: ParserDataFormat
    ): Parser

    /**
     * The parser passed in is found in the cache, not created anew.
     */
    @ProxyFunction
    fun updateParserFromJson(parser: Parser, json: JsonValue)
}
