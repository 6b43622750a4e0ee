package com.syratec.backend.model.directory;

import java.util.Map;

/**
 * Implementations turn a directory model and the lookup data into the name of the view used for
 * the reply, adding reply values to the map.
 */
public interface DirectoryExecModelInterface {

    /**
     * getModelData
     * return the data needed to create the reply to RTC for a given call based on the object model
     *
     * @param object model DirectoryRegistrationModel (which has a valid UUID)
     * @param map the data from RTC in the form of hashmap
     * @return the data needed to construct the reply
     */
    public String getModelData (Object object, Map<String, Object> map);
}
