/*
 * Supplies what the local web server returns. readJsonFile loads a stored file by name.
 * buildStressJson turns the newest heart-rate records into JavaScript text: one "stressJson" array
 * and seven "heartRate0" to "heartRate6" arrays grouped by status, each written as a var
 * statement.
 */
package com.caldato.http;

import com.caldato.model.HeartRateEntity;
import com.privizo.utils.StorageUtil;
import com.umeng.DateFormatUtil;

import java.util.List;

import org.litepal.LitePal;

public class StressDataProvider {
    String readJsonFile(String file) {
        // ".json" is appended, so ukey "abc" reads "abc.json".
        return StorageUtil.readFileAsString(file + ".json");
    }

    // 最近200条记录的压力指数
    String buildStressJson(){
        StringBuilder stressJson = new StringBuilder();
        stressJson.append("var stressJson = [");
        // Newest first by start, at most 200 rows.
        List<HeartRateEntity> hrs = LitePal.order("start desc").offset(0).limit(200).find(HeartRateEntity.class);

        int index = 0;
        if(hrs.size() > 0) for (HeartRateEntity hr : hrs) {
            // A comma goes before every element but the first.
            if (index++ > 0) stressJson.append(",");
            stressJson.append("{");
            {
                stressJson.append("\"start\":\"");
                stressJson.append(DateFormatUtil.formatHourKey(hr.start.getTime()));
                stressJson.append("\",");
                stressJson.append("\"status\":\"");
                // Every value is written inside quotes, e.g. "status":"2", so readers get strings,
                // not numbers.
                stressJson.append(hr.status);
                stressJson.append("\",");
                stressJson.append("\"stress\":\"");
                stressJson.append(hr.stress);
                stressJson.append("\",");
                stressJson.append("\"HR\":\"");
                stressJson.append(hr.hr);
                stressJson.append("\"");
            }
            stressJson.append("}");
        }
        stressJson.append("];\n");

        // 根据状态对分组
        for (int status=0;status < 7;++status) {
            stressJson.append("var heartRate").append(status).append(" = [");
            // Reset per group so the comma rule restarts for each array.
            index = 0;
            if(hrs.size() > 0) for (HeartRateEntity hr : hrs) {
                if (hr.status != status)
                    continue;
                if (index++ > 0) stressJson.append(",");
                stressJson.append("{");
                {
                    stressJson.append("\"start\":\"");
                    stressJson.append(DateFormatUtil.formatHourKey(hr.start.getTime()));
                    stressJson.append("\",");
                    stressJson.append("\"HR\":\"");
                    stressJson.append(hr.hr);
                    stressJson.append("\"");
                }
                stressJson.append("}");
            }
            stressJson.append("];\n");
        }

        return stressJson.toString();
    }
}
