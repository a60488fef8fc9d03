// Stand-in for the Belritra SDK's public JSON value.
package com.belritra.datacapture.core.json

import org.json.JSONObject

class JsonValue(val json: JSONObject)
