package com.privizo.model;

/**
 * Base of the binary record models.
 */
public class RecordModel {
}
