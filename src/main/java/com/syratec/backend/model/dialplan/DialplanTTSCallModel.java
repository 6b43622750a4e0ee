/*
 * Matches dialplan requests whose destination is exactly "TTS" and passes the text to the TTS
 * view. setVariableTtsdata URL-decodes the incoming text as UTF-8, then swaps two fixed marker
 * strings for ";" and "#".
 */
package com.syratec.backend.model.dialplan;

import java.net.URLDecoder;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialplanTTSCallModel implements DialplanModelInterface {
  private static final Logger logger = LoggerFactory.getLogger(DialplanTTSCallModel.class);

  private String section = null;
  private String variableTtsdata = null;
  private String huntContext = null;
  private String callerDestinationNumber = null;

  public void setSection(String value) {
    this.section = value;
  }

  public String getSection() {
    return section;
  }

  public void setVariableTtsdata(String value) {
    try {
      if(logger.isDebugEnabled()) {
        logger.debug("variableTtsdata before decode:"+value);
      }
      // URLDecoder turns "+" into a space and %XX escapes into bytes; for example, "a%20b+c"
      // becomes "a b c". The markers are replaced only after decoding.
      this.variableTtsdata = URLDecoder.decode(value, "UTF-8");
      this.variableTtsdata = this.variableTtsdata.replaceAll("MCLSSEEMMII", ";");
       this.variableTtsdata = this.variableTtsdata.replaceAll("MCLHHAASSHH", "#");

      if(logger.isDebugEnabled()) {
        logger.debug("variableTtsdata after decode:"+this.variableTtsdata);
      }
    }
    catch(Exception e){
      logger.warn("Error decoding variableTtsdata:"+value);
      this.variableTtsdata=value;
    }
  }

  public String getVariableTtsdata() {
    return variableTtsdata;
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

  public boolean isModel() {
    // The match is exact and case sensitive. A null section or destination throws
    // NullPointerException.
    return ((getSection().equals("dialplan"))
          && (getCallerDestinationNumber().contentEquals("TTS")));
  }

  /**
   * Always returns the TTS view. ttsData is null if setVariableTtsdata was never called.
   */
  public String getModelData(Map<String, String> keyValue, Map<String, Object> model) {
    model.put("context", getHuntContext());
    model.put("ttsData", getVariableTtsdata());
    model.put("dst", getCallerDestinationNumber());

    if(logger.isDebugEnabled()) {
      logger.debug("DialplanMrcpCallModel context:" + model.get("context") + "dst:"+getCallerDestinationNumber()+" ttsData:" +
              model.get("ttsData"));
    }

    return "DialplanTTSCallView";
  }
}
