package com.dorritor.global.models.global;

/**
 * Supplies the base URL that image paths from the API are appended to; null until the start API has answered.
 */
public interface ImageBaseUrlSupplier {
    String getBaseUrl();
}
