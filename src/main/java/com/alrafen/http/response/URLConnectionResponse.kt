package com.alrafen.http.response

/**
 * Instance that holds data on a specific HttpUrlConnection: its headers, the bytes read from it,
 * the json body and the response code. This class is not thread safe and does not handle
 * resource closing.
 */
class URLConnectionResponse {

    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var headers: Map<String, List<String>>
    lateinit var bytes: ByteArray
    lateinit var json: String
    var responseCode : Int = 0


}
