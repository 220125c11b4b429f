package com.umeng;

public class LabeledRecord extends BaseModel {

    private String label;

    public LabeledRecord() {
        super();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
