package com.belmelia.plugin.soslite;

/**
 * The SOS plugin's service; the SOS recorder's log is tagged with its name.
 */
public class SosLiteService {
}
