/*
 * Decides whether a dialplan request from caller user "FS" or "FS_monitor" targets a dialog
 * already held in StateDialogTable, and if so fills the view model with a bridge or eavesdrop
 * command. The setters load the request fields first. isModel then needs the caller username,
 * destination number and freeswitchIpv4, because it checks for a dialog by destination at that IP.
 * getModelData looks the dialog up again, first by caller ID name and then by destination. It
 * records the current channel UUID on the dialog and returns the view name, or an empty string
 * when no usable dialog exists.
 */
package com.syratec.backend.model.dialplan;

import com.syratec.backend.db.tables.StateDialog;
import com.syratec.backend.db.tables.StateDialogTable;
import com.syratec.backend.manager.BEManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DialplanInboundToSipUserCallModel implements DialplanModelInterface {
  private static final Logger logger = LoggerFactory.getLogger(DialplanInboundToSipUserCallModel.class);
  
  private String section;
  private String domain;
  private String huntContext;
  private String callerDestinationNumber;
  private String callerUsername;
  private String variableSipNetworkIp;
  private String variableSipHXConnectionid;
  private String callerCallerIdName;
  private String channelCallUuid;
  private String freeswitchIpv4;
  private String sipCallId;
  private String domainId;




  public void setSection(String value) {
    this.section = value;
  }

  public String getSection() {
    return section;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setHuntContext(String huntContext) {
    this.huntContext = huntContext;
  }

  public String getHuntContext() {
    return huntContext;
  }

  public void setCallerDestinationNumber(String callerDestinationNumber) {
    // The number is normalized through convertPlus when it is stored, so the dialog lookups and
    // the "dst" model entry all use the converted form rather than the raw value.
    this.callerDestinationNumber = BEManager.instance().convertPlus(callerDestinationNumber);
  }

  public String getCallerDestinationNumber() {
    return callerDestinationNumber;
  }

  public void setChannelCallUuid(String channelCallUuid) {
    this.channelCallUuid = channelCallUuid;
  }

  public String getChannelCallUuid() {
    return channelCallUuid;
  }

    public void setVariableSipHXConnectionid(String value) {
        this.variableSipHXConnectionid = value;
    }

    public String getVariableSipHXConnectionid() {
        return variableSipHXConnectionid;
    }

  public void setCallerCallerIdName(String callerCallerIdName) {
    if(logger.isDebugEnabled()) {
      logger.debug("Model DialplanInboundToSipUserCallModel CallerCallerIdName="+callerCallerIdName);
    }
    this.callerCallerIdName = callerCallerIdName;
  }

  public String getCallerCallerIdName() {
    return callerCallerIdName;
  }

  public void setCallerUsername(String callerUsername) {
    this.callerUsername = callerUsername;
  }

  public String getCallerUsername() {
    return callerUsername;
  }
  
  public void setFreeswitchIpv4(String freeswitchIpv4) {
    this.freeswitchIpv4 = freeswitchIpv4;
  }

  public String getFreeswitchIpv4() {
    return freeswitchIpv4;
  }

  public String getDomainId() {
    return domainId;
  }

  public void setDomianId(String domainId) {
    this.domainId = domainId;
  }


  public String getSipCallId() {
    return sipCallId;
  }

  public void setSipCallId(String sipCallId) {

    this.sipCallId = sipCallId;
    //save the callID into mdc
    MDC.put("tid", "|callId:"+this.sipCallId);
  }

    public void setVariableSipCallId(String variableSipCallId) {
        this.sipCallId = variableSipCallId;
    }

    public void setVariableSipNetworkIp(String value) {
        this.variableSipNetworkIp = value;
    }

    public String getVariableSipNetworkIp() {
        return variableSipNetworkIp;
    }


  /**
   * Returns true only when the username is exactly "FS" or "FS_monitor" and a dialog exists for
   * the destination at freeswitchIpv4. A null username or destination logs a warning and returns
   * false.
   */
  public boolean isModel() {

    if(getCallerUsername()!=null && getCallerDestinationNumber()!=null) {
        if(logger.isDebugEnabled()) {
          logger.debug("DialplanInboundToSipUserCallModel freeswitchIpv4:" + freeswitchIpv4);
        }
      // Any other username gives false even when a matching dialog exists.
      if(getCallerUsername().equals("FS") || getCallerUsername().equals("FS_monitor")) {
        if(StateDialogTable.getInstance().getByToUser(getCallerDestinationNumber(), getFreeswitchIpv4()) != null)
          return true;
      }
      return false;
    }

    logger.warn("There is not caller user name or destination number so it is not an inbound call ");
    return false;
  }

  public String getModelData(Map<String, String> keyValue, Map<String, Object> model) {
     if(logger.isDebugEnabled()) {
        logger.debug("Model DialplanInboundToSipUserCallModel, freeswitchIpv4:"+freeswitchIpv4+", callerCallerIdName:"+getCallerCallerIdName() +", callerDestinationNumber:"
          + getCallerDestinationNumber());
      }

      //we need to get dialog
      StateDialog dialog = null;
       //get dialog by uuid if the callerId is different than FS or FS_monitor
       if(getCallerCallerIdName()!= null && (!getCallerCallerIdName().equals("FS") && !getCallerCallerIdName().equals("FS_monitor"))) {
        if(logger.isDebugEnabled()) {
          logger.debug("DialplanInboundToSipUserCallMode looking for dialog with UUID:"+ getCallerCallerIdName());
        }
        // The caller ID name is used directly as the dialog key. A name of "FS" or "FS_monitor",
        // or a null name, skips this lookup.
        dialog = StateDialogTable.getInstance().get(getCallerCallerIdName());
       }

       //if not found, get the dialog just by the callee destination
       if(dialog == null) {
           // This is the same lookup isModel performed. After a true isModel it normally finds the
           // dialog, unless the table changed between the two calls.
           dialog  = StateDialogTable.getInstance().getByToUser(getCallerDestinationNumber(), getFreeswitchIpv4());
       }


      // A dialog with a null to-user is treated like no dialog, so the method falls through to the
      // empty-string result.
      if(dialog!= null && dialog.getSipToUser() != null){
        model.put("context",  getHuntContext());
        model.put("dst",  getCallerDestinationNumber());

        //if this is a monitor call, transfer the channel to eavesdrop on the dialog uuid
        if(getCallerUsername().equals("FS_monitor")) {
          // For example, channel "abc" and dialog UUID "xyz" give "${uuid_transfer abc
          // eavesdrop:xyz inline}".
          String cmd = "${uuid_transfer " + getChannelCallUuid() + " eavesdrop:" + dialog.getUuid() + " inline}";
          model.put("bridge", cmd);
          logger.debug("DialplanInboundToSipUserCallModel updating haUuid");
          // The ha UUID is keyed by the dialog's UUID, whereas the bridge branch below keys its
          // update by the dialog's call ID.
          StateDialogTable.getInstance().updateHaUuid(dialog.getUuid(), getChannelCallUuid());
        }
        else {
          logger.debug("DialplanInboundToSipUserCallModel updating bridgeUuid");
          StateDialogTable.getInstance().updateBridgeUuid(dialog.getCallId(), getChannelCallUuid());

          // For example, channel "abc" and dialog UUID "xyz" give "${uuid_bridge abc xyz}". The
          // bridge UUID is updated in the table before this command is placed in the model.
          String cmd = "${uuid_bridge " + getChannelCallUuid() + " " + dialog.getUuid() + "}";
          model.put("bridge", cmd);
        }

       logger.debug("DialplanInboundToSipUserCallModel returning view");
        return  "DialplanInboundToSipUserCallView";

      }

    // An empty string means no view was chosen and the model holds no bridge entry.
    return "";
  }
}
