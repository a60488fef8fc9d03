// Stand-in for the Belritra SDK's marker for classes that tests may mock.
package com.belritra.datacapture.core.internal.sdk.annotations

@Target(AnnotationTarget.CLASS)
annotation class Mockable
