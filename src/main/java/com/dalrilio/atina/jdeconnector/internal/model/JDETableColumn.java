/*
 * Declares an empty public model class that has no fields or behaviour.
 */
package com.dalrilio.atina.jdeconnector.internal.model;

public class JDETableColumn {
}
