package com.caldato.model;

import org.litepal.crud.LitePalSupport;

import java.util.Date;

/**
 * One camera measurement as stored in the local database: uKey names its "<uKey>.json" file.
 */
public class HeartRateEntity extends LitePalSupport {
    public String uKey;
    public Date start;
    public int hr;
    public Integer dur;
    public int status;
    public float stress;
}
