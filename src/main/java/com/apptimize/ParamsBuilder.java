/*
 * Collects named vars into a map, where a repeated name replaces the earlier value, and passes
 * that map to a new Params on build.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds Params object from input provided.
 *
 * @hide
 */
public class ParamsBuilder {
  private Map<String, ApptimizeVar<?>> params = new HashMap<>();

  public ParamsBuilder put(final String paramName, final ApptimizeVar<?> value) {
    this.params.put(paramName, value);
    return this;
  }

  public Params build() {
    return new Params(this.params);
  }
}
