package com.tellalio.android.argus.api.model;

import java.io.Serializable;
import java.util.List;

/** The foods a food screen hands back to its caller. */
public class DataWrapper implements Serializable {

    private final List<FoodSearchData> list;

    public DataWrapper(List<FoodSearchData> list) {
        this.list = list;
    }

    public List<FoodSearchData> getList() {
        return list;
    }
}
