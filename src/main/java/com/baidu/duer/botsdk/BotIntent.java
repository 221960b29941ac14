/*
 * Parses the intent JSON into a name and a list of name/value slots. This happens once, in the
 * package-private constructor, and the public fields can be changed afterwards.
 */
package com.baidu.duer.botsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An intent the cloud sends to the bot: {"name":..,"slots":[{"name":..,"value":..}]}. A missing
 * object leaves the name null; missing slots give an empty list.
 */
public class BotIntent implements Serializable {
    public String name;
    public List<Slot> slots = new ArrayList<>();

    BotIntent(JSONObject intentJson) {
        if (intentJson == null) {
            return;
        }
        name = intentJson.optString("name");
        JSONArray slotArray = intentJson.optJSONArray("slots");
        for (int i = 0; slotArray != null && i < slotArray.length(); i++) {
            // Entries that are not JSON objects come back null and are skipped, so
            // [{"name":"a","value":"1"}, 5] yields one slot.
            JSONObject slotJson = slotArray.optJSONObject(i);
            if (slotJson != null) {
                Slot slot = new Slot();
                // A slot object lacking "name" or "value" still becomes a Slot, because optString
                // fills the gap instead of throwing.
                slot.name = slotJson.optString("name");
                slot.value = slotJson.optString("value");
                slots.add(slot);
            }
        }
    }

    public static class Slot implements Serializable {
        public String name;
        public String value;

        @Override
        public String toString() {
            // Prints as name=value, for example a=1.
            return name + "=" + value;
        }
    }
}
