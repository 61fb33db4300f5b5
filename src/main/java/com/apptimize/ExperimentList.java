package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExperimentList {

    private List<Experiment> items;

    private ExperimentList(List<Experiment> items) {
        this.items = items;
    }

    public static ExperimentList empty() {
        List<Experiment> items = new ArrayList<Experiment>();
        return new ExperimentList(items);
    }

    public static ExperimentList fromJson(JSONArray jsonArray) throws JSONException {
        List<Experiment> items = new ArrayList<Experiment>();
        int i = 0;

        while(i != jsonArray.length()) {
            JSONArray experimentArray = jsonArray.getJSONArray(i);
            items.add(Experiment.fromJson(experimentArray));
            ++i;
        }

        return new ExperimentList(items);
    }

    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        Iterator<Experiment> iterator = this.items.iterator();

        while(iterator.hasNext()) {
            Experiment item = iterator.next();
            jsonArray.put(item.toJson());
        }

        return jsonArray;
    }

    public List<Experiment> getItems() {
        return this.items;
    }

}
