package com.syratec.backend.model.events;

import java.util.Map;

/**
 *
 *
 * Event Model
 *
 * Basic structure to store a given event id with its data
 *
 */
public interface EventsModelInterface {
    /**
     * Builds the outgoing event data from the input map, including restUrl and a result of "0" on
     * success or "-1" on rejection.
     */
    public Map<String, Object> getModelData(Map<String, Object> map );
}
