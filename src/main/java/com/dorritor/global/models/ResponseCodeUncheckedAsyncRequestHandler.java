package com.dorritor.global.models;

/**
 * A handler that takes every response code itself: the client does not offer its responses to
 * StoryManager's API-response hook.
 */
public interface ResponseCodeUncheckedAsyncRequestHandler extends AsyncRequestHandler {
}
