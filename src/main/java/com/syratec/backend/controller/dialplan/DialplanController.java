/*
 * Handles POST /dialplan by offering the request to each registered dialplan model in turn. Every
 * model is filled from the body by reflection. The first whose isModel() is true renders the view,
 * using the SIP headers that were extracted once up front.
 */
package com.syratec.backend.controller.dialplan;

import com.syratec.backend.controller.ControllerManager;
import com.syratec.backend.model.dialplan.DialplanModelInterface;
import com.syratec.backend.model.dialplan.DialplanModelManager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/dialplan")
public class DialplanController
{
	@RequestMapping(method = RequestMethod.POST)
    public String handleDialplanController(@RequestBody String payload, Map<String, Object> model)
	{
		long startTime = System.nanoTime();
		Logger logger = LoggerFactory.getLogger(DialplanController.class);
		logger.debug("In DialplanController");
		HashMap<String,String> payloadMap = ControllerManager.instance().getSipHeaders(payload);

		for (DialplanModelInterface dialplanModel : DialplanModelManager.getInstance().getModels())
		{
			ControllerManager.instance().setClassMethods(payload, dialplanModel);

			if (dialplanModel.isModel() == true)
			{
				String view = dialplanModel.getModelData(payloadMap, model);
		        long endTime = System.nanoTime();
		        if (logger.isDebugEnabled())
		        {
	                // Integer division floors to whole milliseconds, e.g. 2,700,000 ns is logged
	                // as 2.
	                logger.debug("DialplanController API took time in ms:" + ((endTime - startTime)/1000000));
		        }

		        return view;
			}
		}

		logger.warn("DialplanController No model data");
		// An empty view name is returned when no model accepts the request.
		return "";
	}
}
