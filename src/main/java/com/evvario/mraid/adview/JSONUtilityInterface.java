/*
 * Contract for building the ad-server request body and reading the parsed reply; in JSONUtility,
 * parseJSONResponse fills the state that the getters return.
 */
package com.evvario.mraid.adview;

import com.evvario.mraid.adview.AdServerResponse.AdConfig;
import com.evvario.mraid.adview.AdServerResponse.Track;
import com.evvario.mraid.adview.ContentManager.ContentParameters;

public interface JSONUtilityInterface {

	public String getJSONParameters(ContentParameters param, String user_agent, String conn_type);
	
	public void parseJSONResponse(String jsonString);

	public boolean isAdMobResponse();

	public String getAd();
	
	public String getStatus();
	
	public Track getTrack();

	public AdConfig getConfig();

}
