package com.dalrilio.atina.jdeconnectorservice;

/**
 * The connector service; its classes log under this category.
 */
public class JDEConnectorService {
}
