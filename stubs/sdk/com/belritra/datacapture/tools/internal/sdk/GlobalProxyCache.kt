// Stand-in for the Belritra SDK's proxy tools: the process-wide proxy cache as a property.
package com.belritra.datacapture.tools.internal.sdk

val globalProxyCache: ProxyCache
    get() = getGlobalProxyCache()
