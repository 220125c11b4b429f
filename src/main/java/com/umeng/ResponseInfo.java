/*
 * Holds a name and a list of items that is created lazily.
 */
package com.umeng;

import java.util.ArrayList;

public class ResponseInfo extends BaseModel {
    /**
     * Creates the list on first add, so adding works even when items was never set or was set to
     * null; getItems still returns null until then.
     */
    public void addItem(String item){
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    private String name;
    private ArrayList<String> items;
}
