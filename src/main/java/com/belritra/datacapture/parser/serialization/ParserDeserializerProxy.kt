/*
 * Declares the Kotlin-side surface that its annotations tie to NativeParserDeserializer: annotated
 * members map to native calls, getters or setters, and _impl exposes the wrapped native object.
 * The same native object is also exposed as a generic component deserializer.
 * ParserDeserializerProxyAdapter implements this interface by delegating to the native instance.
 */
package com.belritra.datacapture.parser.serialization

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.component.serialization.DataCaptureComponentDeserializer
import com.belritra.datacapture.core.internal.module.serialization.NativeDataCaptureComponentDeserializer
import com.belritra.datacapture.parser.Parser
import com.belritra.datacapture.parser.internal.module.serialization.NativeParserDeserializer
import com.belritra.datacapture.tools.internal.sdk.NativeImpl
import com.belritra.datacapture.tools.internal.sdk.ProxyAdapter
import com.belritra.datacapture.tools.internal.sdk.ProxyFunction
import com.belritra.datacapture.tools.internal.sdk.ProxyGetter
import com.belritra.datacapture.tools.internal.sdk.ProxyGetterKind
import com.belritra.datacapture.tools.internal.sdk.ProxySetter

@ProxyAdapter(NativeParserDeserializer::class)
interface ParserDeserializerProxy : DataCaptureComponentDeserializer {
    @NativeImpl
    fun _impl(): NativeParserDeserializer

    @NativeImpl
    override fun _componentDeserializerImpl(): NativeDataCaptureComponentDeserializer

    /**
     * Paired with _setDeserializer: the public deserializer must be stored before it is read.
     */
    @ProxyGetter(ProxyGetterKind.WITH_SETTER)
    fun _deserializer(): ParserDeserializer

    @ProxySetter
    fun _setDeserializer(deserializer: ParserDeserializer)

    /**
     * Read from the native deserializer on each access.
     */
    @get:ProxyFunction(property = "warnings")
    val warnings: List<String>
    @ProxyFunction(nativeName = "setHelper")
    fun _setHelper(helper: ParserDeserializerHelper?)

    /**
     * Null is passed straight through to native code; a non-null listener is wrapped before it
     * reaches native code.
     */
    @ProxyFunction(nativeName = "setListener")
    fun _setListener(listener: ParserDeserializerListener?)

    @ProxyFunction(nativeName = "parserFromJson")
    fun _parserFromJson(dataCaptureContext: DataCaptureContext, jsonData: String): Parser?

    @ProxyFunction(nativeName = "updateParserFromJson")
    fun updateParserFromJson(parser: Parser, jsonData: String): Parser
}
