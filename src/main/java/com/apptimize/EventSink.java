/*
 * Declares an event queue that can also store, discard and upload events, either as event objects
 * or as JSON.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventSink extends EventQueue
{
  void store(String fileName, String json);
  void discard(String fileName);
  void upload(List<ApptimizeEvent> events);
  void uploadJson(List<JSONObject> events);
}
