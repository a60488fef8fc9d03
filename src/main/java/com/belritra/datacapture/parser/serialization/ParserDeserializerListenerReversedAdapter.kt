/*
 * Wraps a ParserDeserializerListener as a native listener so that native deserialization events
 * reach Kotlin code. Each callback maps the native deserializer, parser and JSON to their proxies
 * through the proxy cache, then calls the matching method of the wrapped listener. Events are
 * forwarded only while the owning ParserDeserializer is still reachable.
 */
package com.belritra.datacapture.parser.serialization

import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue
import com.belritra.datacapture.core.json.JsonValue
import com.belritra.datacapture.parser.Parser
import com.belritra.datacapture.parser.internal.module.NativeParser
import com.belritra.datacapture.parser.internal.module.serialization.NativeParserDeserializer
import com.belritra.datacapture.parser.internal.module.serialization.NativeParserDeserializerListener
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

import java.lang.ref.WeakReference

class ParserDeserializerListenerReversedAdapter(
    private val _ParserDeserializerListener: ParserDeserializerListener,
    _ParserDeserializer: ParserDeserializer,
    internal val proxyCache: ProxyCache = globalProxyCache
) : NativeParserDeserializerListener() {

    /**
     * Held weakly so this adapter does not keep the deserializer alive; once the deserializer is
     * collected, both callbacks do nothing.
     */
    private val owner = WeakReference(_ParserDeserializer)

    override fun onParserDeserializationStarted(
        deserializer: NativeParserDeserializer,
        parser: NativeParser,
        json: NativeJsonValue
    ) {
        owner.get()?.let {
            // A parser proxy must already be registered for the native parser, whereas the
            // deserializer and JSON proxies are created and cached when none is found.
            _ParserDeserializerListener.onParserDeserializationStarted(
                proxyCache.getByValueOrPut(
                    ParserDeserializer::class, deserializer
                ) { it },
                proxyCache.requireByValue(Parser::class, parser),
                proxyCache.getByValueOrPut(JsonValue::class, json) {
                    // Conversion runs only when no JsonValue is cached for this native value.
                    CoreNativeTypeFactory.convert(json)
                }
            )
        }
    }

    override fun onParserDeserializationFinished(
        deserializer: NativeParserDeserializer,
        parser: NativeParser,
        json: NativeJsonValue
    ) {
        // Uses the same guard and argument mapping as the started callback.
        owner.get()?.let {
            _ParserDeserializerListener.onParserDeserializationFinished(
                proxyCache.getByValueOrPut(
                    ParserDeserializer::class, deserializer
                ) { it },
                proxyCache.requireByValue(Parser::class, parser),
                proxyCache.getByValueOrPut(JsonValue::class, json) {
                    CoreNativeTypeFactory.convert(json)
                }
            )
        }
    }
}
