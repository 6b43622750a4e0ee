/*
 * Handles POST /configuration. A new ConfigurationModel is made for each request and filled from
 * the form-encoded body by reflective setter calls. It is then asked for the view name while it
 * fills the Spring model map.
 */
package com.syratec.backend.controller.configuration;

import com.syratec.backend.controller.ControllerManager;
import com.syratec.backend.model.configuration.ConfigurationModel;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/configuration")
public class ConfigurationController
{
	@RequestMapping(method = RequestMethod.POST)
	public String handleConfigurationController(@RequestBody String payload, Map<String, Object> model)
	{
		Logger logger = LoggerFactory.getLogger(ConfigurationController.class);
		logger.info("In handleConfigurationController");
		ConfigurationModel configModel = new ConfigurationModel();
		// The setters run before getModelData, so the model already holds this request's values
		// when it renders.
		ControllerManager.instance().setClassMethods(payload, configModel);
		return configModel.getModelData(model);
	}
}
