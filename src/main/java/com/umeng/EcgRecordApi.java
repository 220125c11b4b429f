/*
 * Client for ECG record endpoints. Each method builds a path and a JSON body and hands them, with
 * the caller's callback, to the application's shared web client, so results arrive through that
 * callback.
 */
package com.umeng;

import com.privizo.BaseApplication;
import com.privizo.model.EcgRecordModel;
import com.privizo.utils.JsonUtils;

public final class EcgRecordApi {

    public void uploadRecord(EcgRecordModel model, ResultCallback<String> cb) {
        BaseApplication.instance().getWebClient().post("/api/ecg/record", JsonUtils.toJsonNode(model).toString(), cb);
    }

    public void requestAiAnalysis(long recordId, ResultCallback<String> cb) {
        String json = "{}";
        String endpoint = String.format("/api/ecg/%d/doAi", recordId);
        BaseApplication.instance().getWebClient().put(endpoint, json, cb);
    }

    public void endRecording(long recordId, Long dataLen, ResultCallback<String> cb) {
        String json;
        // dataLen is sent only when present and non-zero: 2048 gives {"dataLen":2048}, while null
        // or 0 gives {}. The null test must come first because the comparison unboxes the Long.
        if (dataLen != null && dataLen != 0) {
            json = "{\"dataLen\":" + dataLen + "}";
        } else {
            json = "{}";
        }
        String endpoint = String.format("/api/ecg/%d/end", recordId);
        BaseApplication.instance().getWebClient().put(endpoint, json, cb);
    }

    public void getRecordEnd(long recordId, ResultCallback<String> cb) {
        String endpoint = String.format("/api/ecg/%d/end", recordId);
        BaseApplication.instance().getWebClient().get(endpoint, cb);
    }

    public void listRecords(ResultCallback<String> cb) {
        BaseApplication.instance().getWebClient().get("/api/ecg/records", cb);
    }
}
