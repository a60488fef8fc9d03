/*
 * Declares the callbacks fired around deserializing a parser from JSON, each receiving the
 * deserializer, the parser and the JSON; ParserDeserializerListenerReversedAdapter forwards native
 * calls into them.
 */
package com.belritra.datacapture.parser.serialization

import com.belritra.datacapture.core.json.JsonValue
import com.belritra.datacapture.parser.Parser
import com.belritra.datacapture.parser.internal.module.serialization.NativeParserDeserializerListener
import com.belritra.datacapture.tools.internal.sdk.ProxyFunction
import com.belritra.datacapture.tools.internal.sdk.ProxyReversedAdapter

@ProxyReversedAdapter(
    owner = ParserDeserializer::class,
    value = NativeParserDeserializerListener::class,
)
interface ParserDeserializerListener {
    /**
     * Bodies are empty by default, so an implementer overrides only the events it needs.
     */
    @ProxyFunction
    fun onParserDeserializationStarted(
        deserializer: ParserDeserializer,
        parser: Parser,
        json: JsonValue
    ) {
    }

    @ProxyFunction
    fun onParserDeserializationFinished(
        deserializer: ParserDeserializer,
        parser: Parser,
        json: JsonValue
    ) {
    }
}
