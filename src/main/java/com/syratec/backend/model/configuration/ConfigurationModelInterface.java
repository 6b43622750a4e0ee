/*
 * Contract for configuration models that return a view name.
 */
package com.syratec.backend.model.configuration;

import java.util.Map;

public interface ConfigurationModelInterface {
	public String getModelData(Map<String, Object> model);
}
