package com.alrafen.http.response

/**
 * Interface used to parse the HTTP Response down to something useful. Classes should implement the
 * interface to put the raw response data into something usable.
 */
interface HttpResponseParser {
    /**
     * Used to parse the data in the http response to something usable.
     *
     * @param httpResponse The raw http response results
     * @return The parsed response
     * @throws Exception
     */
    @Throws(Exception::class)
    fun parseResponse(httpResponse: URLConnectionResponse): Any?
}
