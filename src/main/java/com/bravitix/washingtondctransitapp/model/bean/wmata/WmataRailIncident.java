package com.bravitix.washingtondctransitapp.model.bean.wmata;

/**
 * One rail incident of the WMATA API; the fields read of it are those of a bus incident.
 */
public class WmataRailIncident extends WmataBusIncident {
}
