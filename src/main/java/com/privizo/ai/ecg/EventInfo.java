/*
 * Record of one detection event, with start and end offsets, type, count, average heart rate, a
 * value, the channel and the ST slope, plus a one-line toString.
 */
package com.privizo.ai.ecg;

public final class EventInfo {
    public int initOffset;
    public int termOffset;

    public byte flag;
    public byte type;
    public int  count;

    public short avgHR;
    public int value;
    public byte channel;

    /**
     * Eighteen names: three generic channels, the twelve standard ECG leads and three more.
     */
    public static final String [] CHANNEL_NAMES = {
            "CH1","CH2","CH3",
            "I", "II", "III",
            "aVR", "aVL", "aVF",
            "V1", "V2", "V3", "V4", "V5", "V6",
            "PH1", "PH2", "PH3"
    };


    public byte stSlope;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("flag:");
        sb.append(this.flag);
        sb.append(",");
        sb.append("type:");
        sb.append(this.type);
        sb.append(",");
        sb.append("initOffset:");
        sb.append(this.initOffset);
        sb.append(",");
        sb.append("termOffset:");
        sb.append(this.termOffset);
        sb.append(",");
        sb.append("count:");
        sb.append(this.count);
        sb.append(",");
        sb.append("avgHR:");
        sb.append(this.avgHR);
        sb.append(",");

        // For types 33 and 34 the raw value is scaled before printing, so 1000 prints as 4.8828
        // and 2048 as about 10.0.
        if(33 == type || 34 == type)
        {
            sb.append("value:");
            sb.append(this.value * 4.8828  / (1000));
            sb.append(",");
        }
        else
        {
            sb.append("value:");
            sb.append(this.value);
            sb.append(",");
        }
        sb.append("channel:");
        sb.append(this.channel);
        sb.append(",");

        sb.append("stSlope:");
        sb.append(this.stSlope);
        sb.append("}");
        return sb.toString();
    }
}
