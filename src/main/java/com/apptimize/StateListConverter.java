package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StateListConverter implements Converter<JSONObject, StateListDrawableInfo> {
    private DrawableConverter converter;
    private static final String TAG = StateListConverter.class.getSimpleName();
    private static final String[] strings = {"^iwCVpEq~V1)opF.", "QwaiX/d3\"iA# zC# ", "", "c'De;D/^y", "U do^E^'\u007fb\"s]X*|Pa0r]%sP<9", "q3atk)S'\u0006i}Dp\"rWc\u0006\u0002yn[7!t_g#W\nBwo>m+\u0010!", "q\u0003cPxW\u0017_\u0005", "9F-\u000e_.'\u0017\u0000\u000b`#\u0018-\u000b&\u001e\u0015); \u007f'\u0006-\u0018", "VRr~E6m&\u0011NN-}!K65F4F\u0012$\u0001!\u007f\u0007Ig\u001dN^x|,9\f%~ W^$\u0011"};

    public StateListConverter(ConverterContext context) {
        this.converter = DrawableConverter.create(context);
    }

    @Override
    public JSONObject toSerialized(StateListDrawableInfo info) {
        try {
            JSONArray states = new JSONArray();
            try {
                int count = info.getStateCount();
                for (int i = 0; i < count; i++) {
                    int[] stateSet = info.getStateSet(i);
                    Drawable drawable = info.getStateDrawable(i);
                    JSONArray stateSetJson = new JSONArray();
                    for (int state : stateSet) {
                        stateSetJson.put(state);
                    }
                    JSONObject stateJson = new JSONObject();
                    stateJson.put(strings[3], stateSetJson);
                    stateJson.put(strings[2], this.converter.toSerialized(DrawableWrapper.wrap(drawable)));
                    states.put(stateJson);
                }
            } catch (SdkException e2) {
                throw new BindingException(strings[1]);
            }
            JSONObject json = new JSONObject();
            json.put(strings[0], states);
            return json;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public StateListDrawableInfo fromSerialized(JSONObject json) {
        try {
            JSONArray states = json.getJSONArray(strings[8]);
            StateListDrawable stateListDrawable = new StateListDrawable();
            ArrayList keptStates = new ArrayList();
            for (int i = 0; i < states.length(); i++) {
                JSONObject stateJson = states.getJSONObject(i);
                List values = (List) JsonConverter.fromJson(stateJson.getJSONArray(strings[5]));
                int[] stateSet = new int[values.size()];
                for (int j = 0; j < values.size(); j++) {
                    stateSet[j] = ((Number) values.get(j)).intValue();
                }
                // Flagged state sets are collected instead of being added to the drawable
                if (stateJson.has(strings[6]) && stateJson.getBoolean(strings[7])) {
                    keptStates.add(stateSet);
                    continue;
                }
                stateListDrawable.addState(stateSet, this.converter.fromSerialized(stateJson.getJSONObject(strings[4])).createDrawable(null));
            }
            return new StateListDrawableInfo(null, stateListDrawable, keptStates);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public Class<JSONObject> serializedClass() {
        return JSONObject.class;
    }

    @Override
    public Class<StateListDrawableInfo> valueClass() {
        return StateListDrawableInfo.class;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
