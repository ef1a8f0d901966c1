/*
 * Captures the country code, locale string and current local time from the Context configuration,
 * re-reading them on each call so they reflect that moment. writeRegionalJson refreshes the values
 * and then writes them as a three-field JSON object.
 */
package com.cyratro.sdk.device;

import android.content.Context;
import android.content.res.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public final class RegionalInfo {
    public String country;
    public String locale;
    public String localTime;
    public final Context context;

    public RegionalInfo(Context context) {
        this.context = context;
    }

    private void refreshRegional() {
        Configuration configuration = this.context.getResources().getConfiguration();
        // For a locale such as en_US, the country is "US" and the locale string is "en_US"; a
        // language-only locale gives an empty country.
        this.country = configuration.locale.getCountry();
        this.locale = configuration.locale.toString();
        this.localTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ",
                Locale.US)).format(new Date());
    }

    private void writeRegionalJson(JSONStringer js) throws JSONException {
        Configuration configuration = this.context.getResources().getConfiguration();
        this.country = configuration.locale.getCountry();
        this.locale = configuration.locale.toString();
        this.localTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US))
                .format(new Date());
        js.object();
        js.key("country").value(this.country);
        js.key("locale").value(this.locale);
        js.key("localTime").value(this.localTime);
        js.endObject();
    }
}
