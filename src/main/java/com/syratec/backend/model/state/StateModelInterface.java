package com.syratec.backend.model.state;

import java.util.Map;

/**
 *
 * Interface for model getter.
 *
 */
public interface StateModelInterface {
    /**
     * Implementations report status through params["result"] and return the view name to render.
     */
    String getModelData(Map<String, String> params);
}
