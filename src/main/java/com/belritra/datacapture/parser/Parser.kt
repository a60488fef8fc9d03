/*
 * Wraps a native parser and forwards its proxy calls through ParserProxyAdapter. A Parser is made
 * either from a data format, by creating the native parser against the context's native object, or
 * from JSON through ParserDeserializer. Options are turned into a JSON string before they reach
 * the native parser.
 */
package com.belritra.datacapture.parser

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.component.DataCaptureComponent
import com.belritra.datacapture.core.internal.sdk.annotations.Mockable
import com.belritra.datacapture.core.internal.sdk.utils.JsonUtils
import com.belritra.datacapture.parser.internal.module.NativeParser
import com.belritra.datacapture.parser.serialization.ParserDeserializer
import org.json.JSONException

@Mockable
class Parser(
    impl: NativeParser
) : DataCaptureComponent, ParserProxy by ParserProxyAdapter(impl) {

    companion object {
        /**
         * Each call builds a new ParserDeserializer, so no deserializer state is carried over
         * between calls.
         */
        @JvmStatic
        fun fromJson(dataCaptureContext: DataCaptureContext, jsonData: String): Parser =
            ParserDeserializer().parserFromJson(dataCaptureContext, jsonData)

        @JvmStatic
        fun forFormat(
            dataCaptureContext: DataCaptureContext,
            dataFormat: ParserDataFormat
        ): Parser {
            // The context is passed as its native object, so the new native parser belongs to that
            // context.
            val parserImpl = NativeParser.create(dataCaptureContext._impl(), dataFormat)
            return Parser(parserImpl)
        }
    }

    /**
     * Updates parser object from given json string.
     *
     * @param jsonData [[String]] a valid JSON-formatted string, containing all properties of Parser configuration.
     */
    fun updateFromJson(jsonData: String) {
        ParserDeserializer().updateParserFromJson(this, jsonData)
    }

    @Throws(JSONException::class)
    fun setOptions(options: Map<String, Any>) {
        _impl().setOptions(JsonUtils.jsonFromObject(options))
    }
}
