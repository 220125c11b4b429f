package com.privizo.model;

/**
 * A device as the backend describes it (GET /api/device/{sn}/info); bound with Jackson, unknown
 * fields ignored. No field is read.
 */
public class Device {
}
