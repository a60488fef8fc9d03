// Stand-in for the Belritra parser's native deserializer: it builds a parser from JSON
// ({"dataFormat": ..., "options": {...}}) through the helper it is given, telling the listener
// when it starts and finishes.
package com.belritra.datacapture.parser.internal.module.serialization

import com.belritra.datacapture.core.internal.module.serialization.NativeDataCaptureComponentDeserializer
import com.belritra.datacapture.core.internal.sdk.capture.NativeDataCaptureContext
import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue
import com.belritra.datacapture.parser.ParserDataFormat
import com.belritra.datacapture.parser.internal.module.NativeParser

abstract class NativeParserDeserializerHelper {
    abstract fun createParser(context: NativeDataCaptureContext, dataFormat: ParserDataFormat): NativeParser

    abstract fun updateParserFromJson(parser: NativeParser, json: NativeJsonValue)
}

abstract class NativeParserDeserializerListener {
    abstract fun onParserDeserializationStarted(deserializer: NativeParserDeserializer, parser: NativeParser, json: NativeJsonValue)

    abstract fun onParserDeserializationFinished(deserializer: NativeParserDeserializer, parser: NativeParser, json: NativeJsonValue)
}

class NativeParserDeserializer private constructor() {

    private var helper: NativeParserDeserializerHelper? = null
    private var listener: NativeParserDeserializerListener? = null
    val warnings: MutableList<String> = ArrayList()

    fun asComponentDeserializer(): NativeDataCaptureComponentDeserializer = NativeDataCaptureComponentDeserializer()

    fun setHelper(helper: NativeParserDeserializerHelper?) {
        this.helper = helper
    }

    fun setListener(listener: NativeParserDeserializerListener?) {
        this.listener = listener
    }

    fun parserFromJson(context: NativeDataCaptureContext, json: NativeJsonValue): NativeParser {
        val format = ParserDataFormat.valueOf(json.json.getString("dataFormat"))
        val parser = checkNotNull(helper) { "No helper to create the parser" }.createParser(context, format)
        updateParserFromJson(parser, json)
        return parser
    }

    fun updateParserFromJson(parser: NativeParser, json: NativeJsonValue) {
        listener?.onParserDeserializationStarted(this, parser, json)
        json.json.optJSONObject("options")?.let { parser.setOptions(it.toString()) }
        for (key in json.json.keys()) {
            if (key != "dataFormat" && key != "options") {
                warnings.add("Unused property: $key")
            }
        }
        helper?.updateParserFromJson(parser, json)
        listener?.onParserDeserializationFinished(this, parser, json)
    }

    companion object {
        @JvmStatic
        fun create(): NativeParserDeserializer = NativeParserDeserializer()
    }
}
