package com.dorritor.global.models.global;

/**
 * Supplies the URL of the chirashi API; null until the start API has answered.
 */
public interface ChirashiApiUrlSupplier {
    String getChirashiApiUrl();
}
