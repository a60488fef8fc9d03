/*
 * Wraps the native parser deserializer and hands it this object and a Helper at construction.
 * During parserFromJson the native side calls back into Helper.createParser. The helper records
 * the Parser it made, and that record is cleared once the call returns.
 */
package com.belritra.datacapture.parser.serialization

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.component.serialization.DataCaptureComponentDeserializer
import com.belritra.datacapture.core.internal.sdk.annotations.Mockable
import com.belritra.datacapture.core.json.JsonValue
import com.belritra.datacapture.parser.Parser
import com.belritra.datacapture.parser.ParserDataFormat
import com.belritra.datacapture.parser.internal.module.serialization.NativeParserDeserializer

@Mockable
class ParserDeserializer internal constructor(
    impl: NativeParserDeserializer
) : DataCaptureComponentDeserializer, ParserDeserializerProxy by ParserDeserializerProxyAdapter(impl) {

    /**
     * Must be declared before the init block: Kotlin runs property initializers and init blocks in
     * source order, so moving it below would pass null to _setHelper.
     */
    private val helper: Helper = Helper()

    constructor() : this(NativeParserDeserializer.create())

    init {
        _setDeserializer(this)
        _setHelper(helper)
    }

    /**
     * The setter stores the listener and also registers it with the native deserializer; assigning
     * null passes null on as well.
     */
    var listener: ParserDeserializerListener? = null
        set(value) {
            field = value
            _setListener(value)
        }

    fun parserFromJson(dataCaptureContext: DataCaptureContext, jsonData: String): Parser {
        // The !! throws NullPointerException if the native deserializer returns no parser.
        val parser = _parserFromJson(dataCaptureContext, jsonData)!!
        helper.deserializedParser = null // Clean the state for the next use of the deserializer.
        return parser
    }

    class Helper : ParserDeserializerHelper {
        // The Parser most recently created by [createParser].
        var deserializedParser: Parser? = null

        /**
         * Called by the native deserializer, through ParserDeserializerHelperReversedAdapter,
         * while it reads the JSON.
         */
        override fun createParser(dataCaptureContext: DataCaptureContext, dataFormat: ParserDataFormat): Parser {
            val parser = Parser.forFormat(dataCaptureContext, dataFormat)
            deserializedParser = parser
            return parser
        }

        override fun updateParserFromJson(parser: Parser, json: JsonValue) {
            // Intentionally left empty.
        }
    }
}
