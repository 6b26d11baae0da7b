package com.dorritor.global.models;

/**
 * Receives the outcome of an API request or a cache load on the model's handler thread.
 * code is 0 on success, positive for a message from the server, negative when no answer came;
 * response is an Object[] with one generated model per API of the request.
 */
public interface AsyncRequestHandler {
    void onComplete(int code, String message, String newReleaseUrl, Object response);
}
