package com.dorritor.global.models.global;

/**
 * Supplies the URL of the store master file; null until the start API has answered.
 */
public interface StoreMasterUrlSupplier {
    String getStoreMasterUrl();
}
