/*
 * Handles POST /directory. Each registered directory model is filled from the body by reflection
 * until one reports isModel(). That model's className() selects an exec model, which renders the
 * view from the populated model. An empty string is returned when none matches.
 */
package com.syratec.backend.controller.directory;

import com.syratec.backend.controller.ControllerManager;
import com.syratec.backend.model.directory.DirectoryExecModelInterface;
import com.syratec.backend.model.directory.DirectoryModelInterface;
import com.syratec.backend.model.directory.DirectoryModelManager;

import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/directory")
public class DirectoryController
{
	@RequestMapping(method = RequestMethod.POST)
	public String handleDirectoryController(@RequestBody String payload, Map<String, Object> model)
	{
		for (DirectoryModelInterface directoryModel : DirectoryModelManager.instance().getModels())
		{
			ControllerManager.instance().setClassMethods(payload, directoryModel);

			if (directoryModel.isModel() == true)
			{
				// The exec model is looked up by the matched model's className() and receives that
				// already-populated model.
				DirectoryExecModelInterface execModel = DirectoryModelManager.instance().getExecModel(directoryModel.className());

				return execModel.getModelData(directoryModel, model);
			}
		}

		return "";
	}
}
