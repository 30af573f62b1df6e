/*
 * Pairs one activity's JSON with the result group it was listed under; only the group is readable
 * through a getter.
 */
package com.ci123.babyweekend;

import org.json.JSONObject;

/**
 * One activity of a search result, tagged with the result group ("type") it came from.
 */
public class SearchResultAct {

    private final String actType;
    private final JSONObject act;

    public SearchResultAct(String actType, JSONObject act) {
        this.actType = actType;
        this.act = act;
    }

    public String getActType() {
        return actType;
    }
}
