// Stand-in for the Belritra parser's native engine: it parses the data of its format into named
// fields. A VIN gives its world manufacturer identifier, descriptor section, check digit, model
// year, plant and serial number; with the option "strict" the check digit must be right.
package com.belritra.datacapture.parser.internal.module

import com.belritra.datacapture.core.internal.sdk.capture.NativeDataCaptureContext
import com.belritra.datacapture.core.internal.sdk.component.NativeDataCaptureComponent
import com.belritra.datacapture.parser.ParserDataFormat
import org.json.JSONObject
import java.util.UUID

class NativeParsedField(val name: String, val rawString: String, val parsed: Any?)

class NativeParsedData(val fields: List<NativeParsedField>)

class NativeParser private constructor(val dataFormat: ParserDataFormat) {

    val identifier: String = UUID.randomUUID().toString()
    private var options = JSONObject()

    fun asDataCaptureComponent(): NativeDataCaptureComponent = NativeDataCaptureComponent(identifier)

    fun setOptions(json: String) {
        options = JSONObject(json)
    }

    fun parseRawData(data: ByteArray): NativeParsedData = parseString(String(data, Charsets.UTF_8))

    fun parseString(data: String): NativeParsedData {
        val vin = data.trim().uppercase()
        require(vin.matches(Regex("[A-HJ-NPR-Z0-9]{17}"))) { "Not a VIN: $data" }
        require(!options.optBoolean("strict") || vin[8] == checkDigit(vin)) { "Wrong check digit: $data" }
        return NativeParsedData(listOf(
            NativeParsedField("wmi", vin.substring(0, 3), vin.substring(0, 3)),
            NativeParsedField("vds", vin.substring(3, 8), vin.substring(3, 8)),
            NativeParsedField("checkDigit", vin.substring(8, 9), vin[8] == checkDigit(vin)),
            NativeParsedField("modelYear", vin.substring(9, 10), modelYear(vin[9])),
            NativeParsedField("plant", vin.substring(10, 11), vin.substring(10, 11)),
            NativeParsedField("serialNumber", vin.substring(11), vin.substring(11))))
    }

    companion object {
        private const val YEARS = "ABCDEFGHJKLMNPRSTVWXY123456789"

        @JvmStatic
        fun create(context: NativeDataCaptureContext, dataFormat: ParserDataFormat): NativeParser = NativeParser(dataFormat)

        private const val LETTERS = "ABCDEFGHJKLMNPRSTUVWXYZ"
        private val LETTER_VALUES = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9)
        private val WEIGHTS = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

        /** The weighted sum of the characters' values, modulo 11; 10 is written X. */
        private fun checkDigit(vin: String): Char {
            var sum = 0
            for (i in vin.indices) {
                val value = if (vin[i].isDigit()) vin[i] - '0' else LETTER_VALUES[LETTERS.indexOf(vin[i])]
                sum += WEIGHTS[i] * value
            }
            return if (sum % 11 == 10) 'X' else '0' + sum % 11
        }

        /** The latest year the code stands for, in the 30-year cycle that ends in 2039. */
        private fun modelYear(code: Char): Int = 2010 + YEARS.indexOf(code)
    }
}
