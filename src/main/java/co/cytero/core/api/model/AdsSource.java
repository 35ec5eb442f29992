/*
 * Builds an ad source from a JSON object, keeping its name, id, VMAP flag, optional size string
 * and optional string-to-string extras map, and exposes them through the AdsItem getters; VAST is
 * reported as the opposite of the VMAP flag.
 */
package co.cytero.core.api.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;

public class AdsSource implements AdsItem, Serializable {

    public static final String ADSTACK = "ast";
    public static final String SPOTX = "spotx";
    public static final String FREEWHEEL = "freewheel";
    public static final String DOUBLECLICK = "doubleclick";

    private String mName;
    private String mId;
    private String mDoubleClickSz;
    private boolean mVmap = false;
    private Map<String, String> mExtras;

    public AdsSource(JsonObject source) {
        // name and id are required: if either key is absent, get returns null and getAsString
        // throws a NullPointerException.
        mName = source.get("name").getAsString();
        mId = source.get("id").getAsString();
        JsonElement adsVmap = source.get("vmap");
        // vmap is optional; when it is absent mVmap stays false, so isVast reports true.
        if (adsVmap != null) {
            mVmap = adsVmap.getAsBoolean();
        }

        if (source.has("sz")) {
            mDoubleClickSz = source.get("sz").getAsString();
        }

        if (source.has("extras")) {
            Gson gson = new Gson();
            Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();
            // Gson converts the extras object into a Map using the TypeToken's generic type;
            // without an extras key mExtras stays null, and both extras getters return that null.
            mExtras = gson.fromJson(source.get("extras").getAsJsonObject(), typeOfHashMap);
        }

    }

    static boolean isKnownType(String source) {
        // Builds a new anonymous HashSet on each call; only SPOTX, DOUBLECLICK and ADSTACK count
        // as known.
        return new HashSet<String>() {{
            add(SPOTX);
            add(DOUBLECLICK);
            add(ADSTACK);
        }}.contains(source);
    }

    public String getSource() {
        return mName;
    }


    public String getId() {
        return mId;
    }

    @Override
    public String getDoubleClickSz() {
        return mDoubleClickSz;
    }

    @Override
    public boolean isVast() {
	    return !isVmap();
    }

	@Override
	public boolean isVmap() {
		return mVmap;
	}

    @Override
    public Map<String, String> getExtraParams() {
        return mExtras;
    }

    public Map<String, String> getExtras() {
        return mExtras;
    }

    @Override
    public String toString() {
        return String.format("AdsSource:[Name:[%s], Id:[%s]]", mName, mId);
    }
}
