// Stand-in for the Belritra SDK's proxy tools (a vendor library, not served here): the cache that
// pairs each public proxy object with the native object behind it, kept per proxy class.
package com.belritra.datacapture.tools.internal.sdk

import kotlin.reflect.KClass

class ProxyCache {

    private val entries = HashMap<KClass<*>, MutableList<Entry>>()

    private class Entry(val owner: Any?, val key: Any, val value: Any)

    private fun of(kClass: KClass<*>): MutableList<Entry> = entries.getOrPut(kClass) { ArrayList() }

    /** The proxy (key) paired with this native value, made by the factory when there is none. */
    @Synchronized
    fun <T : Any> getByValueOrPut(kClass: KClass<T>, value: Any?, factory: () -> T): T {
        @Suppress("UNCHECKED_CAST")
        val found = of(kClass).firstOrNull { it.value == value }?.key as T?
        return found ?: factory().also { if (value != null) of(kClass).add(Entry(null, it, value)) }
    }

    /** The native value paired with this proxy (key) for this owner, made by the factory when there is none. */
    @Synchronized
    fun <T : Any, R> getOrPut(kClass: KClass<T>, owner: Any?, key: T, factory: () -> R): R {
        @Suppress("UNCHECKED_CAST")
        val found = of(kClass).firstOrNull { it.owner == owner && it.key == key }?.value as R?
        return found ?: factory().also { if (it != null) of(kClass).add(Entry(owner, key, it)) }
    }

    /** The proxy paired with this native value; there must be one. */
    @Synchronized
    fun <T : Any> requireByValue(kClass: KClass<T>, value: Any?): T {
        @Suppress("UNCHECKED_CAST")
        return of(kClass).firstOrNull { it.value == value }?.key as T?
            ?: throw IllegalStateException("No ${kClass.simpleName} for $value")
    }

    @Synchronized
    fun <T : Any> put(kClass: KClass<T>, key: T, value: Any) {
        of(kClass).add(Entry(null, key, value))
    }
}

private val cache = ProxyCache()

fun getGlobalProxyCache(): ProxyCache = cache
