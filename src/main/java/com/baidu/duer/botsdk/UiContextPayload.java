/*
 * Serializable description of what the screen offers. It records whether general utterances show,
 * a list of HyperUtterance entries that each tie utterances to a url, type and params, and
 * free-form customData. The add methods recreate the list if it was set to null. The four-argument
 * add copies the utterances into a new entry and replaces null inputs with empty collections.
 */
package com.baidu.duer.botsdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供附加用户界面显示信息 enableGeneralUtterances 是否在界面显示实时话语
 * hyperUtterances 指定界面显示哪些话语
 * customData 自定义数据
 */
public class UiContextPayload implements Serializable {
    public boolean enableGeneralUtterances = true;
    public List<HyperUtterance> hyperUtterances = new ArrayList<>();
    /**
     * LinkedHashMap keeps customData in insertion order, which is also the order toString prints.
     */
    public Map<String, String> customData = new LinkedHashMap<>();

    public UiContextPayload() {

    }

    public void addHyperUtterance(HyperUtterance hyperUtterance) {
        // The field is public and may have been set to null, so the list is recreated before
        // adding.
        if (hyperUtterances == null) {
            hyperUtterances = new ArrayList<>();
        }
        hyperUtterances.add(hyperUtterance);
    }

    public void addHyperUtterance(String url, List<String> utterances, String type, HashMap<String, String> params) {
        // A null utterance list becomes empty because the HyperUtterance constructor calls addAll
        // on it.
        if (utterances == null) {
            utterances = new ArrayList<>();
        }
        HyperUtterance hyperUtterance = new HyperUtterance(url, utterances, type, params);
        if (hyperUtterances == null) {
            hyperUtterances = new ArrayList<>();
        }
        hyperUtterances.add(hyperUtterance);
    }

    public void setEnableGeneralUtterances(boolean isShow) {
        enableGeneralUtterances = isShow;
    }

    @Override
    public String toString() {
        return "UiContextPayload{" +
                "enableGeneralUtterances=" + enableGeneralUtterances +
                ", hyperUtterances=" + hyperUtterances +
                ", customDataMap=" + customData +
                '}';
    }

    /**
     * HyperUtterance类用于做话语的封装
     */
    public static class HyperUtterance implements Serializable {
        public List<String> utterances;
        public String url;
        public String type;
        public HashMap<String, String> params;

        public HyperUtterance() {
            this.utterances = new ArrayList<>();
        }

        /**
         * Package-private, so code outside this package builds entries through the no-argument
         * constructor or addHyperUtterance.
         */
        HyperUtterance(String url, List<String> utterances, String type, HashMap<String, String> params) {
            this.utterances = new ArrayList<>();
            this.url = url;
            // The caller's list is copied, so later changes to it do not reach this entry, whereas
            // params is kept by reference.
            this.utterances.addAll(utterances);
            this.type = type;
            if (params == null) {
                params = new LinkedHashMap<>();
            }
            this.params = params;
        }

        @Override
        public String toString() {
            return "HyperUtterance{" +
                    "mUtterances=" + utterances +
                    ", mUrl='" + url + '\'' +
                    ", mType='" + type + '\'' +
                    ", mParams=" + params +
                    '}';
        }
    }
}
