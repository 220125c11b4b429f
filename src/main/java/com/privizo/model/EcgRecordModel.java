package com.privizo.model;

import java.util.Date;

/**
 * An ECG record as the server lists it (rows of /api/ecg/records) and as it is uploaded.
 */
public class EcgRecordModel {
    public Date beginTime;
    /**
     * 1 realtime, 2 fast, 3 offline measurement
     */
    public Short type;
    public Integer eventTot;
    public Boolean aiDoing;
}
