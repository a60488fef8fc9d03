/*
 * Maps a JSON object's id and name onto a new Company and returns null only for a null object. A
 * missing id becomes 0 and a missing name becomes an empty string.
 */
package com.alrafen.model.builders.conditionreport;

import com.alrafen.model.conditionreport.Company;

import org.json.JSONObject;

public class CompanyBuilder {

    private static final String ID_KEY = "id";

    private static final String NAME_KEY = "name";

    public Company buildCompany (JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        int id = jsonObject.optInt(ID_KEY);
        String name = jsonObject.optString(NAME_KEY);

        Company company = new Company();
        company.setId(id);
        company.setName(name);

        return company;
    }

}
