package com.bravitix.washingtondctransitapp.controller.json;

/**
 * Marker interface that the screens, adapters and JsonPost implement; it declares no members.
 */
public interface ConstVariable {
}
