/*
 * Gives the proxy tooling, through @ProxyConverter functions, a way to wrap native parse results.
 * It also includes the core converters.
 */
package com.belritra.datacapture.parser.internal.sdk

import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.parser.ParsedData
import com.belritra.datacapture.parser.ParsedField
import com.belritra.datacapture.parser.internal.module.NativeParsedData
import com.belritra.datacapture.parser.internal.module.NativeParsedField
import com.belritra.datacapture.tools.internal.sdk.ProxyConverter
import com.belritra.datacapture.tools.internal.sdk.ProxyConverterFactory

@ProxyConverterFactory(includes = [CoreNativeTypeFactory::class])
internal object ParserNativeTypeFactory {

    /**
     * Builds a new wrapper on every call and does not use the ProxyCache, unlike
     * ParserProxyAdapter.
     */
    @ProxyConverter
    fun convert(data: NativeParsedData): ParsedData = ParsedData(data)

    @ProxyConverter
    fun convert(field: NativeParsedField): ParsedField = ParsedField(field)
}
