package com.alibaba.mobileim.gingko.model.datamodel;

/**
 * The base of the models that the kit keeps in its database.
 */
public abstract class DataBaseModel {
}
