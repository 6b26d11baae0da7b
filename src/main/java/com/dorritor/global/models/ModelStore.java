package com.dorritor.global.models;

/**
 * Short access to the models registered in ModelManager.
 */
public class ModelStore {

    public static Object get(ModelKey key) {
        return ModelManager.getInstance().get(key);
    }
}
