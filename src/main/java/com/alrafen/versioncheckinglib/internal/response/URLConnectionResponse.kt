package com.alrafen.versioncheckinglib.internal.response

/**
 * Instance that holds data on a specific HttpUrlConnection: its headers, the bytes read from it,
 * the json body and the response code.
 */
class URLConnectionResponse {

    lateinit var headers: Map<String, List<String>>
    lateinit var bytes: ByteArray
    lateinit var json: String
    /**
     * Stays 0 until assigned, while the lateinit fields above throw if read early.
     */
    var responseCode : Int = 0


}
