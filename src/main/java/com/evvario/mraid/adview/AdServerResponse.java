package com.evvario.mraid.adview;

/**
 * Empty outer type; each nested data class keeps a reference to it.
 */
public class AdServerResponse {
}
