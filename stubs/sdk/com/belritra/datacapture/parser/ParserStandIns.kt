// Stand-in for the parts of the Belritra parser library (a vendor engine, not served here) that its
// in-tree proxy code calls: the proxy interfaces, the parsed field and the data formats.
package com.belritra.datacapture.parser

import com.belritra.datacapture.core.component.DataCaptureComponent
import com.belritra.datacapture.parser.internal.module.NativeParsedData
import com.belritra.datacapture.parser.internal.module.NativeParsedField
import com.belritra.datacapture.parser.internal.module.NativeParser

/** The formats a parser reads. */
enum class ParserDataFormat { VIN }

interface ParserProxy : DataCaptureComponent {
    fun _impl(): NativeParser

    fun parseString(data: String): ParsedData

    fun parseRawData(data: ByteArray): ParsedData
}

interface ParsedDataProxy {
    fun _impl(): NativeParsedData
}

class ParsedDataProxyAdapter(private val impl: NativeParsedData) : ParsedDataProxy {
    override fun _impl(): NativeParsedData = impl
}

/** One field of parsed data: its name, the text it was read from and its value. */
class ParsedField(impl: NativeParsedField) {
    val name: String = impl.name
    val rawString: String = impl.rawString
    val parsed: Any? = impl.parsed
}
