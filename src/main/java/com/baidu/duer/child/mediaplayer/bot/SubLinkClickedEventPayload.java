/*
 * Extends the SDK's link-click payload with an initiator and a params object. It also supplies the
 * classes that fill them from JSON: an initiator record, a goods bag, and player settings with a
 * rest time segment. @Keep holds these classes through code shrinking.
 */
package com.baidu.duer.child.mediaplayer.bot;

import android.support.annotation.Keep;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class SubLinkClickedEventPayload extends LinkClickedEventPayload {
    public Object initiator;
    /**
     * Typed as Object so that either BuyGoodsParams or SaveSettingsParams can be assigned.
     */
    public Object params;

    @Keep
    public static class Initiator {
        public String type = "USER_TRIGGER";
        public String source = "DEVICE";
        public String sourceAppPackageName;

        public Initiator() {

        }

        public Initiator(JSONObject json) {
            // optString returns an empty string for a missing key, so a JSON without "type" or
            // "source" replaces the defaults with empty strings.
            type = json.optString("type");
            source = json.optString("source");
            sourceAppPackageName = json.optString("sourceAppPackageName");
        }
    }

    @Keep
    public static class BuyGoodsParams {
        public ArrayList<BagItem> bag = new ArrayList<>();

        public BuyGoodsParams(JSONObject json) {
            // The "bag" array and each of its entries must be present, or the loop throws
            // NullPointerException. Example: {"bag":[{"id":"g1","type":2,"count":3}]} yields one
            // item g1 with type 2 and count 3; missing numbers read as 0.
            JSONArray bagJson = json.optJSONArray("bag");
            for (int i = 0; i != bagJson.length(); i++) {
                JSONObject itemJson = bagJson.optJSONObject(i);
                BagItem item = new BagItem();
                item.id = itemJson.optString("id");
                item.type = itemJson.optInt("type");
                item.count = itemJson.optInt("count");

                bag.add(item);
            }
        }

        public class BagItem {
            public String id;
            public int type;
            public int count;
        }
    }

    @Keep
    public static class SaveSettingsParams {
        public int playerDuration;
        public TimeSegment restTimeSegment;

        public SaveSettingsParams(JSONObject json) {
            playerDuration = json.optInt("playerDuration");
            restTimeSegment = new TimeSegment();
            // restTimeSegment must be a JSON object; playerDuration reads as 0 when absent.
            JSONObject restJson = json.optJSONObject("restTimeSegment");
            restTimeSegment.start = restJson.optString("start");
            restTimeSegment.end = restJson.optString("end");
        }

        public class TimeSegment {
            public String start;
            public String end;
        }

        public class StudySetting {
            public StudySettingStructure englishWord;
            public StudySettingStructure chineseCharacter;
            public StudySettingStructure poetry;
        }

        public class StudySettingStructure {
            public ArrayList<String> options = new ArrayList<>();
            public int currentIndex;
        }

        /**
         * Reads currentIndex, which is 0 when absent, and copies each entry of the required
         * "options" array. For example, {"currentIndex":1,"options":["a","b"]} gives options a and
         * b at index 1.
         */
        public StudySettingStructure MakeStructure(JSONObject json) {
            StudySettingStructure structure = new StudySettingStructure();
            structure.currentIndex = json.optInt("currentIndex");
            JSONArray array = json.optJSONArray("options");
            for (int i = 0; i != array.length(); i++) {
                String opt = array.optString(i);
                structure.options.add(opt);
            }
            return structure;
        }
    }
}
