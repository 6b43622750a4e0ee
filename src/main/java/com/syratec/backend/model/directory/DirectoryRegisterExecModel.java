package com.syratec.backend.model.directory;

import com.syratec.backend.db.tables.ConfigStationTable;
import com.syratec.backend.manager.BEManager;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * DirectoryRegistrationExecModel
 *
 * Implementation of the getModelData interface
 * get the report info to create the event answer depending on the point (Source db for now)
 */
public class DirectoryRegisterExecModel implements DirectoryExecModelInterface {

    static Logger logger = Logger.getLogger(DirectoryRegisterExecModel.class);

    /**
     * A non-empty password wins and ha1 is computed from username, the model's domain and the
     * password; otherwise the stored ha1 is used as is.
     */
    public String getHa1( Map<String, Object> map, DirectoryRegisterModel directoryRegisterModel) {
        if (directoryRegisterModel == null) {
            logger.warn("The directory register model is empty ");
            return null;
        }
        if (map.get("password") != null && !map.get("password").toString().isEmpty()) {
            return BEManager.instance().calcHa1(map.get("username"), directoryRegisterModel.getDomain(), map.get("password"));
        } else {
            logger.debug("Directory using ha1 from DB");
            // Throws if the row has neither a password nor an ha1 value.
            return map.get("ha1").toString();
        }
    }

    /**
     * The domain follows the same choice as getHa1: the model's domain when a password is used,
     * otherwise the stored "name" value.
     */
    public String getDomain( Map<String, Object> map, DirectoryRegisterModel directoryRegisterModel) {
        if (map.get("password") != null && !map.get("password").toString().isEmpty()) {
            if (directoryRegisterModel == null) {
                logger.warn("The directory register model is empty in get domain ");
                return null;
            }
            return directoryRegisterModel.getDomain();
        } else {
            if (map.get("name") == null) {
                return null;
            }
            return map.get("name").toString();
        }
    }


    /**
     * getModelData
     * return the data needed to create the reply to RTC for a given call based on the original report
     *
     * @param objectModel object model DirectoryRegistrationModel (which has a valid UUID)
     * @param model the data from RTC in the form of hashmap
     * @return the data needed to construct the reply
     */
    @Override
    public String getModelData(Object objectModel, Map<String, Object> model) {

        // The cast throws ClassCastException for any other model type.
        DirectoryRegisterModel directoryRegisterModel = (DirectoryRegisterModel) objectModel;
        //get the information for this account lookin for Sip disctionary in the DB
        Map<String, Object> map = ConfigStationTable.instance().getDirectory(directoryRegisterModel.getSipFromUser());
        //to send the user not registered

        if (map == null || map.isEmpty()) {
            logger.warn("The map is empty cannot register user ");
            // An empty string tells the caller that no registration reply can be built.
            return "";
        }
        /*
        if the password is valid we use it, if the passwrd is empty then we use ha1
         */
        String ha1 = getHa1(map, directoryRegisterModel);
        if (ha1 == null) {
            logger.warn("The ha1 is empty cannot register user ");
            return "";
        }
        // May be null when no password is set and the row has no "name"; it is still placed in the
        // model.
        String domain = getDomain(map, directoryRegisterModel);
        if (logger.isDebugEnabled()) {
            logger.debug("DirectoryRegistrationModel domain [" + domain + "] ");
        }
        // These entries are written into the caller's map, so they are the output for the view
        // named below.
        model.put("ha1", ha1);
        model.put("username", map.get("username"));
        model.put("domain", domain);
        model.put("domainId", map.get("domainUid"));
        model.put("map", directoryRegisterModel.getContacts());

        return "DirectoryRegistrationView";
    }
}
