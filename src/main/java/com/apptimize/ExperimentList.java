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
        boolean flag = BaseElement.debugFlag;
        List<Experiment> items = new ArrayList<Experiment>();
        int i = 0;

        while(i != jsonArray.length()) {
            JSONArray experimentArray = jsonArray.getJSONArray(i);
            items.add(Experiment.fromJson(experimentArray));
            ++i;
            if(flag) {
                break;
            }
        }

        return new ExperimentList(items);
    }

    public JSONArray toJson() {
        boolean flag = BaseElement.debugFlag;
        JSONArray jsonArray = new JSONArray();
        Iterator<Experiment> iterator = this.items.iterator();

        while(iterator.hasNext()) {
            Experiment item = iterator.next();
            jsonArray.put(item.toJson());
            if(flag) {
                break;
            }
        }

        return jsonArray;
    }

    public List<Experiment> getItems() {
        return this.items;
    }

}
