package com.dorritor.global.models;

/**
 * Marks a class as a model that is registered in ModelManager and observed by screens.
 */
public interface Model {
}
