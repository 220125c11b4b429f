package com.umeng;

import com.privizo.ai.ecg.EventInfo;

/**
 * Begin and end callbacks share the EventInfo type; QRS results arrive through their own callback.
 */
public interface EcgDetectListener {

  void onDetectEventBegin(EventInfo eventInfo);

  void onDetectEventEnd(EventInfo eventInfo);

  void onDetectQRS(QrsResult qrsResult);
}
