package com.dorritor.global.models;

/**
 * Names a model in ModelManager; handed to ModelBase.onRegister.
 */
public interface ModelIdentifier {
}
