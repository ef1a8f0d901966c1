/*
 * Pairs an SDK name with its mediator position and renders them as a two-field JSON object; a null
 * sdk is written as JSON null.
 */
package com.cyratro.sdk.device;

import org.json.JSONException;
import org.json.JSONStringer;

public final class MediatorInfo {
    public String sdk;

    public int mediatorPosition;

    private MediatorInfo(String sdk, int mediatorPosition) {
        this.sdk = sdk;
        this.mediatorPosition = mediatorPosition;
    }

    private String toJson() throws JSONException {
        JSONStringer js = new JSONStringer();
        js.object();
        js.key("sdk").value(this.sdk);
        js.key("mediatorPosition").value(this.mediatorPosition);
        js.endObject();
        return js.toString();
    }
}
