package com.bravitix.washingtondctransitapp.model.bean;

/**
 * A field type of MainActivity; nothing uses it.
 */
public class CountryList {
}
