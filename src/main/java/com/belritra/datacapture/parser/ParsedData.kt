/*
 * Wraps a native parse result and lazily converts its fields into ParsedField wrappers, also
 * indexed by name.
 */
package com.belritra.datacapture.parser

import com.belritra.datacapture.parser.internal.module.NativeParsedData

class ParsedData(
    impl: NativeParsedData
) : ParsedDataProxy by ParsedDataProxyAdapter(impl) {

    val fields: List<ParsedField> by lazy {
        _impl().fields.map { field -> ParsedField(field) }
    }

    val fieldsByName: Map<String, ParsedField> by lazy {
        // Built from fields, so both lists share the same wrappers; associateBy keeps the last
        // field when two share a name.
        fields.associateBy { it.name }
    }
}
