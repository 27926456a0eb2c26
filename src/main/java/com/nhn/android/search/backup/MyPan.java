/*
 * Holds panel entries for backup and restore. In JSON, each entry is an object keyed by the panel
 * id that wraps the panel's fields. fromJson unpacks such arrays and toJson writes the same shape
 * back. The other factories build entries from one PanelData marked ADD, or from a list of ids
 * marked DELETE. loadMySections instead snapshots the visible my-section panels, and getMaxId
 * scans the numeric part of the ids.
 */
package com.nhn.android.search.backup;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Json to MyPanData VO
 */
public class MyPan {
    PanData[] panels;

    public MyPan(PanData... data) {
        panels = data;
    }

    public static MyPan fromJson(JsonArray arry) {
        List<PanData> resultPanList = new ArrayList<>();
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        for (int i = 0; i < arry.size(); i++) {
            // Every array element must be a JSON object. An object with several keys yields
            // several entries, so [{"a1":{},"b2":{}}] gives two PanData.
            JsonObject obj = arry.get(i).getAsJsonObject();
            for(Map.Entry<String, JsonElement> entry: obj.entrySet()){
                PanData pan = gson.fromJson(entry.getValue(), PanData.class);
                // The key overrides any id field inside the value.
                pan.id = entry.getKey();
                resultPanList.add(pan);
            }
        }
        return new MyPan(resultPanList.toArray(new PanData[0]));
    }

    public static MyPan fromPanelData(PanelData panelData) {
        PanData panels = new PanData(panelData.id(), panelData.url, panelData.title, null, panelData.isMySectionUsePadding(),
            EditType.ADD);
        return new MyPan(panels);
    }

    public static MyPan fromIds(List<String> ids) {
        if (ids == null || ids.size() == 0) {
            // The empty varargs call leaves panels as a zero-length array, not null.
            return new MyPan();
        }
        final PanData[] edits = new PanData[ids.size()];
        for (int index = 0; index < ids.size(); index++) {
            // A delete entry carries only the id, label "Y" and DELETE; url, title and usePadding
            // stay null.
            edits[index] = new PanData(ids.get(index), null, null, "Y", null, EditType.DELETE);
        }
        return new MyPan(edits);
    }

    public void loadMySections() {
        List<PanData> items = new ArrayList<>();
        for (PanelData data : MenuPanelManager.getInstanceUnchecked().getVisiblePanels()) {
            if (data.isMySection()) {
                // Snapshot entries have no label and no edit type.
                items.add(new PanData(data.id(), data.url, data.title, null, data.isMySectionUsePadding(), null));
            }
        }
        panels = items.toArray(new PanData[0]);
    }

    public JsonElement toJson() {
        JsonArray arry = new JsonArray();
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).registerTypeAdapter(String.class, new PanStringSerializer()).create();
        // toJson and getMaxId expect panels to be non-null; isEmpty also accepts null.
        for (PanData pan : this.panels) {
            JsonObject obj = new JsonObject();
            obj.add(pan.id, gson.toJsonTree(pan));
            arry.add(obj);
        }
        return arry;
    }

    public boolean isEmpty() {
        return panels == null || panels.length == 0;
    }

    public int getMaxId() {
        // Starting at 0 means an empty list returns 0.
        int maxId = 0;
        for (PanData item : panels) {
            maxId = Math.max(maxId, item.getIdNumber());
        }
        return maxId;
    }

    public static class PanData {
        String id, url, title, label, usePadding;
        EditType editType;

        public PanData(String id, String url, String title, String label, Boolean usePadding, EditType editType) {
            this.id = id;
            this.url = url;
            this.title = title;
            this.label = label;
            this.editType = editType;
            // The Boolean becomes "Y" or "N" and null stays null; isPadding() is true only for
            // "Y".
            this.usePadding = usePadding == null ? null : (usePadding ? "Y" : "N");
        }

        public int getIdNumber() {
            if (id == null) {
                throw new RuntimeException("MyPan.MyPanData.java ,my판 복구 instance에 id가 없음.");
            }
            // The first two characters are dropped, so "ab12" gives 12. An id shorter than two
            // characters, or with a non-numeric rest, throws.
            String idNumberString = id.substring(2);
            return Integer.parseInt(idNumberString);
        }

        public boolean isPadding() {
            return TextUtils.equals("Y", this.usePadding);
        }

        @Override
        public String toString() {
            // Null parts print as "null", for example "^ p5 null null Y DELETE null ^".
            return TextUtils.join(" ", new String[]{
                "^", id, url, title, label, editType == null ? null : editType.toString(), usePadding, "^"
            });
        }
    }

}
