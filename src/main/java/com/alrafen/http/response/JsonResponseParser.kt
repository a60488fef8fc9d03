package com.alrafen.http.response

import android.text.TextUtils
import android.util.Log
import com.alrafen.utils.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Used to parse the http stream into a [org.json.JSONObject] or
 * [org.json.JSONArray]. This also aids in automatically checking whether the data returned is
 * actually valid JSON
 */
class JsonResponseParser : HttpResponseParser {
    @Throws(Exception::class)
    override fun parseResponse(httpResponse: URLConnectionResponse): Any? {
        val string = Utils.getResponseString(httpResponse)

        if (!TextUtils.isEmpty(string)) {
            // nextValue can also return a string, number, boolean or JSONObject.NULL for
            // non-container input.
            val value = JSONTokener(string).nextValue()
            if (value is JSONObject || value is JSONArray) {
                return value
            } else if (value != null) {
                Log.d(TAG, value.toString())
            }
        }
        // Empty bodies and non-container JSON both end here, so a successful call never returns
        // null.
        throw JSONException("Response is not a valid json string")
    }

    companion object {
        private val TAG = JsonResponseParser::class.java.canonicalName
    }
}
