/*
 * Wraps a JSON array of objects that each carry a name and a value, and looks a value up by name,
 * as text or as a boolean. The public constants hold attribute names and styling values for
 * callers; the lookup itself reads only the name and value keys. The action, question and question
 * group builders create one from an additionalAttrs array.
 */
package com.alrafen.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdditionalAttributes {

    private static final String NAME_KEY = "name";
    private static final String VALUE_KEY = "value";

    public static final String GROUNDED_ATTR_KEY = "grounded";
    public static final String WILL_BE_GROUNDED_ATTR_KEY = "willBeGrounded";
    public static final String VEHICLE_ID_KEY = "vehicleId";
    public static final String AUCTION_ID_KEY = "auctionId";
    public static final String EARLY_TERM_OF_CANY_ATTR_KEY = "earlyTermOfCaNy";

    // ui styling keys
    public static final String STYLE_BORDER_KEY = "styleBorder";
    public static final String STYLE_BOLD_KEY = "styleBold";
    public static final String STYLE_BOTTOM_PADDING_KEY = "styleBottomPadding";
    public static final String STYLE_TOP_PADDING_KEY = "styleTopPadding";
    public static final String STYLE_TEXT_COLOR_KEY = "styleTextColor";
    public static final String STYLE_BACKGROUND_COLOR_KEY = "styleBackgroundColor";
    public static final String STYLE_FONT_SIZE_KEY = "styleFontSize";
    public static final String STYLE_TOP_MARGIN_KEY = "styleTopMargin";
    public static final String STYLE_ALIGNMENT_KEY = "styleAlignment";
    public static final String STYLE_ICON_KEY = "styleIcon";

    // ui styling values
    public static final String STYLE_BOLD_VALUE_1 = "1";
    public static final String STYLE_BOLD_VALUE_2 = "2";
    public static final String STYLE_BOLD_VALUE_3 = "3";

    public static final String STYLE_ALIGNMENT_VALUE_1 = "1";
    public static final String STYLE_ALIGNMENT_VALUE_2 = "2";

    public static final String STYLE_ICON_VALUE_CHECK = "CHECK";

    /**
     * The wrapped array, held as given; when it is null every lookup finds nothing.
     */
    private JSONArray attributes;

    public AdditionalAttributes(JSONArray attributes) {
        this.attributes = attributes;
    }

    /**
     * Scans the entries in order and returns the value of the first entry whose name matches the
     * key, ignoring case. Returns null when the array or key is null or nothing matches. optString
     * gives an empty string for a missing value, so a matching entry without a value yields ""
     * rather than null. For example, [{"name":"Grounded","value":"true"}] with key "grounded"
     * gives "true".
     */
    public String getAttribute(String key) {
        String value = null;

        if ((attributes != null) && (key != null)) {
            for (int i = 0; i < attributes.length(); i++) {
                JSONObject obj = attributes.optJSONObject(i);

                String name = obj.optString(NAME_KEY);

                if ((name != null) && (name.equalsIgnoreCase(key))) {
                    value = obj.optString(VALUE_KEY);
                    break;
                }
            }
        }

        return value;
    }

    /**
     * True only when the found text is "true" in any case, so "TRUE" gives true, while "yes", ""
     * or a missing attribute give false.
     */
    public boolean getAttributeAsBoolean(String key) {
        String result = getAttribute(key);
        if (result != null) {
            return Boolean.parseBoolean(result);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(AdditionalAttributes.class.getSimpleName())
                .append(" [attributes=")
                .append(attributes)
                .append("]");
        return builder.toString();
    }
}
