/*
 * Implements ParserDeserializerProxy by delegating each member to a NativeParserDeserializer and
 * translating between Kotlin and native objects through a proxy cache. Kotlin helpers and
 * listeners are wrapped in reversed adapters before they reach native code, while contexts and
 * parsers are unwrapped to their native implementations. The public deserializer must be stored
 * with _setDeserializer before a non-null listener is set, because the listener adapter reads it.
 */
package com.belritra.datacapture.parser.serialization

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.internal.module.serialization.NativeDataCaptureComponentDeserializer
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.parser.Parser
import com.belritra.datacapture.parser.internal.module.serialization.NativeParserDeserializer
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

class ParserDeserializerProxyAdapter(
    private val _NativeParserDeserializer: NativeParserDeserializer,
    internal val proxyCache: ProxyCache = globalProxyCache
) : ParserDeserializerProxy {
    override fun _impl(): NativeParserDeserializer = _NativeParserDeserializer

    /**
     * Computed once at construction, so every call returns the same native component view.
     */
    private val componentDeserializerImpl: NativeDataCaptureComponentDeserializer =
        _NativeParserDeserializer.asComponentDeserializer()

    override fun _componentDeserializerImpl(): NativeDataCaptureComponentDeserializer =
        componentDeserializerImpl

    /**
     * Reading this before _setDeserializer throws UninitializedPropertyAccessException.
     */
    private lateinit var _setDeserializer_backing_field: ParserDeserializer

    override fun _setDeserializer(deserializer: ParserDeserializer) {
        _setDeserializer_backing_field = deserializer
    }

    override fun _deserializer(): ParserDeserializer = _setDeserializer_backing_field

    override val warnings: List<String>
        get() {
            return _NativeParserDeserializer.warnings
        }

    override fun _setHelper(helper: ParserDeserializerHelper?) {
        _NativeParserDeserializer.setHelper(helper?.let {
            // Cached with no owner, so one helper maps to one reversed adapter across
            // deserializers.
            proxyCache.getOrPut(ParserDeserializerHelper::class, null, it) {
                ParserDeserializerHelperReversedAdapter(it)
            }
        })
    }

    override fun _setListener(listener: ParserDeserializerListener?) {
        _NativeParserDeserializer.setListener(listener?.let {
            // Cached with this adapter as owner, so the same listener set on two deserializers
            // gets a separate reversed adapter for each.
            proxyCache.getOrPut(ParserDeserializerListener::class, this, it) {
                ParserDeserializerListenerReversedAdapter(it, _deserializer())
            }
        })
    }

    override fun _parserFromJson(
        dataCaptureContext: DataCaptureContext,
        jsonData: String
    ): Parser? {
        val nativeParser = _NativeParserDeserializer.parserFromJson(
            dataCaptureContext.let {
                // Unwraps the context to its native implementation and caches the pair.
                proxyCache.getOrPut(DataCaptureContext::class, null, dataCaptureContext) {
                    it._impl()
                }
            },
            CoreNativeTypeFactory.convert(jsonData)
        )
        return proxyCache.requireByValue(Parser::class, nativeParser)
    }

    override fun updateParserFromJson(parser: Parser, jsonData: String): Parser {
        _NativeParserDeserializer.updateParserFromJson(
            parser.let {
                proxyCache.getOrPut(Parser::class, null, parser) {
                    it._impl()
                }
            },
            CoreNativeTypeFactory.convert(jsonData)
        )
        // The native call's result is not used; the caller gets back the same Parser it passed in.
        return parser
    }
}
