/*
 * Matches dialplan requests whose destination equals EnvManager.EXT_MRCP and picks one of three
 * views. A fax type gives the tone view, a missing or zero greeting time gives the plain call
 * view, and any other greeting time gives the silence-detection view with a summed recognition
 * time. The setters must fill the fields before isModel and getModelData run.
 */
package com.syratec.backend.model.dialplan;

import com.syratec.backend.manager.EnvManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialplanMrcpCallModel implements DialplanModelInterface {
  private static final Logger logger = LoggerFactory.getLogger(DialplanMrcpCallModel.class);

  private String section = null;
  private String variableAnalyzetime = null;
  private String variableMaxamgreetingtime;
  private String variableType;
  private String huntContext = null;
  private String callerDestinationNumber = null;

  public void setSection(String value) {
    this.section = value;
  }

  public String getSection() {
    return section;
  }

  public void setVariableAnalyzetime(String value) {
    this.variableAnalyzetime = value;
  }

  public String getVariableAnalyzetime() {
    return variableAnalyzetime;
  }

  public void setVariableMaxamgreetingtime(String variableMaxamgreetingtime) {
    this.variableMaxamgreetingtime = variableMaxamgreetingtime;
  }

  public String getVariableMaxamgreetingtime() {
    return variableMaxamgreetingtime;
  }

  public void setVariableType(String variableType) {
    this.variableType = variableType;
  }

  public String getVariableType() {
    return variableType;
  }

  public void setHuntContext(String huntContext) {
    this.huntContext = huntContext;
  }

  public String getHuntContext() {
    return huntContext;
  }

  public void setCallerDestinationNumber(String callerDestinationNumber) {
    this.callerDestinationNumber = callerDestinationNumber;
  }

  public String getCallerDestinationNumber() {
    return callerDestinationNumber;
  }

  /**
   * Throws NullPointerException if section or destination was never set. The length check is
   * redundant with equals(EXT_MRCP) but harmless.
   */
  public boolean isModel() {
    return ((getSection().equals("dialplan"))
            && (getCallerDestinationNumber().length() == EnvManager.EXTENSION_LENGTH) && (getCallerDestinationNumber().equals(EnvManager.EXT_MRCP)));
  }

  public String getModelData(Map<String, String> keyValue, Map<String, Object> model) {
    model.put("context", getHuntContext());
    model.put("analyzeTime", getVariableAnalyzetime());
    model.put("maxAMGreetingTime", getVariableMaxamgreetingtime());
    model.put("type", getVariableType());
    model.put("dst", getCallerDestinationNumber());
    if(logger.isDebugEnabled()) {
      logger.debug("DialplanMrcpCallModel context:" + model.get("context")+" analyzeTime:"+model.get("analyzeTime")+" type:"+model.get("type"));
    }
    // Fax takes priority over greeting-time settings; without a type the call is not a fax.
    if("fax".equalsIgnoreCase(getVariableType())) {
        return "DialplanUnimrcpToneView";
    }
    else if (model.get("maxAMGreetingTime") == null
            || model.get("maxAMGreetingTime").toString().isEmpty()
            || model.get("maxAMGreetingTime").equals("0")) {
        logger.debug("DialplanMrcpCallModel DialplanUnimrcpCallView");
        return "DialplanUnimrcpCallView";
    } else {
        // For example, a greeting time of "3000" and an analyze time of "1500" give 4500. A null
        // or non-numeric analyze time makes Integer.valueOf throw NumberFormatException.
        int totalTime = Integer.valueOf((String)model.get("maxAMGreetingTime"))+Integer.valueOf((String)model.get("analyzeTime"));
        // Stored as an Integer, unlike the other entries, which hold the String values as set.
        model.put("recognitionTime", totalTime);
        logger.debug("DialplanMrcpCallModel DialplanUnimrcpWithSilenceDetectionCallView" + " [" + model.get("maxAMGreetingTime") + "] ");
        return "DialplanUnimrcpWithSilenceDetectionCallView";
    }
  }
}
