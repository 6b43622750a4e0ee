/*
 * Contract for dialplan models: isModel tests whether a model applies, and getModelData fills the
 * model and names a view.
 */
package com.syratec.backend.model.dialplan;

import java.util.Map;

public interface DialplanModelInterface {
  boolean isModel();
  String getModelData(Map<String, String> keyValue, Map<String, Object> model);
}
