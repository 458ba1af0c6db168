package com.bravitix.washingtondctransitapp.controller.common;

/**
 * A field type of MainActivity; nothing uses it.
 */
public class Getlocation {
}
