/*
 * Two callbacks for one request's outcome, each given the action name and the parameters it was
 * sent with: the error on failure, or the response object on success.
 */
package it.norrezo.android.appengine.library.apiclient;

import java.util.Map;

/**
 * Hears the results of the actions it was added for through APIClient.addObserver. Written in Java
 * so that Kotlin overriders may declare the parameter map as Map, MutableMap or with nullable values.
 */
public interface HttpRequestObserver {
  void onRequestFailed(String action, Map<String, Object> parameters, HttpRequestError error);
  void onRequestSucceeded(String action, Map<String, Object> parameters, Object response);
}
