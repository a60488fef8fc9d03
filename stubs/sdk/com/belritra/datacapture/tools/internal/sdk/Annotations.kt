// Stand-in for the Belritra SDK's proxy tools: the markers its generated proxy code carries. They
// only mark; nothing reads them here.
package com.belritra.datacapture.tools.internal.sdk

import kotlin.reflect.KClass

@Target(AnnotationTarget.FUNCTION)
annotation class ProxyConverter

@Target(AnnotationTarget.CLASS)
annotation class ProxyConverterFactory(val includes: Array<KClass<*>>)

@Target(AnnotationTarget.CLASS)
annotation class ProxyReversedAdapter(val value: KClass<*>, val owner: KClass<*> = Any::class)

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class ProxyFunction(val nativeName: String = "", val property: String = "")

@Target(AnnotationTarget.FUNCTION)
annotation class ProxyCacheResult

@Target(AnnotationTarget.FUNCTION)
annotation class NativeImpl

@Target(AnnotationTarget.FUNCTION)
annotation class ProxySetter

@Target(AnnotationTarget.CLASS)
annotation class ProxyAdapter(val value: KClass<*>)

enum class ProxyGetterKind { WITH_SETTER }

@Target(AnnotationTarget.FUNCTION)
annotation class ProxyGetter(val kind: ProxyGetterKind)
