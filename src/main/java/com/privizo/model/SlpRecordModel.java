package com.privizo.model;

import java.util.Date;

/**
 * A sleep record as the server lists it (rows of /api/slp/records).
 */
public class SlpRecordModel {
    public String uKey;
    /**
     * yyyyMMdd
     */
    public String slDate;
    public Date beginTime;
    public Date endTime;
    public Short avgHR;
    public Short avgBR;
    public Boolean aiDoing;
}
