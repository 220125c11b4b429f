package com.privizo.model;

import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One camera measurement: the JSON that CameraPreviewView writes ("time" as local
 * "yyyy-MM-dd HH:mm:ss", "avgHR", "stress", "status", "dur", "dt" samples), or a stored row.
 */
public class LightRecordModel implements Serializable {
    public Date time;
    public String uKey;
    public int avgHR;
    public float stress;
    public int status;
    public Integer dur;
    public int[] dt;

    @JsonSetter("time")
    public void setTime(String text) throws ParseException {
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }
}
