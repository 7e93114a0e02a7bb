package com.pribeno.optimizer.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.utils.log.Logger;

/**
 * Description : This class is for parsing the json array configuration file. You can specify the description, coverUrl, title, iconUrl, packageName.
 */
public class JsonUtils {
    /**
     * Parsing the String-type JSON configuration file.
     *
     * @param json
     * @return ArrayList<PromoItem>
     * @throws JSONException
     */
    public static ArrayList<GameModuleLoader.PromoItem> parseJson(String json) throws JSONException {
        // A malformed string throws JSONException from the JSONArray constructor, so no partial
        // list is returned.
        Logger.d("JsonUtils", "json = " + json);
        return parseJson(new JSONArray(json));
    }

    /**
     * Parsing the JsonArray-type JSON configuration file.
     *
     * @param jsonArray
     * @return ArrayList<PromoItem>
     * @throws JSONException
     */
    public static ArrayList<GameModuleLoader.PromoItem> parseJson(JSONArray jsonArray) throws JSONException {
        // Each element becomes one PromoItem in array order. Missing keys give empty strings from
        // optString. The call-to-action key is the uppercase "CTA".
        Logger.d("JsonUtils", "json = ");
        ArrayList<GameModuleLoader.PromoItem> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            GameModuleLoader.PromoItem promoItem = new GameModuleLoader.PromoItem();
            promoItem.setCta(jsonObject.optString("CTA"));
            promoItem.setDescription(jsonObject.optString("description"));
            promoItem.setCoverUrl(jsonObject.optString("coverUrl"));
            promoItem.setTitle(jsonObject.optString("title"));
            promoItem.setIconUrl(jsonObject.optString("iconUrl"));
            promoItem.setPackageName(jsonObject.optString("packageName"));
            list.add(promoItem);
        }
        return list;
    }
}
