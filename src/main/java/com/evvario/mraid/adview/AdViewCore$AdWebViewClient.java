/*
 * Routes the ad WebView's page events back to AdViewCore, and on Ice Cream Sandwich fetches
 * resources that are neither images nor stylesheets itself. onPageFinished and onReceivedError
 * report to the owning view and its adDownload listener. shouldInterceptRequest downloads the
 * resource with an HttpClient, strips the controls attribute from video tags and returns the
 * result as a WebResourceResponse. shouldOverrideUrlLoading sends every navigation to an external
 * ACTION_VIEW activity. The last body downloaded is kept in resourceDataString, which every
 * request through this client shares.
 */
package com.evvario.mraid.adview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class AdViewCore$AdWebViewClient extends WebViewClient {
	/**
	 * Holds the body of the most recent intercepted download; each request that reaches the HTTP
	 * fetch overwrites it.
	 */
	private String resourceDataString;

	/**
	 * The context argument is not stored; only the owning AdViewCore is kept.
	 */
	public AdViewCore$AdWebViewClient(AdViewCore viewcore, Context context) {
		this.adViewCore = viewcore;
	}

	/**
	 * The WebView is cast to AdViewCore, so this client must only be set on an AdViewCore. When
	 * isAutoCollapse is set, the ad is made visible only once its page has finished loading.
	 */
	public void onPageFinished(WebView webview, String url) {
		((AdViewCore) webview).onPageFinished();
		if (this.adViewCore.isAutoCollapse)
			this.adViewCore.setAdVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	super.onReceivedError(view, errorCode, description, failingUrl);
    	// The WebView is cast to AdView for the listener; without an adDownload listener only the
    	// superclass handles the error.
    	if (this.adViewCore.adDownload != null)
			this.adViewCore.adDownload
					.error((AdView) view, description);
    }

       
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
    		String url) {
    	if (url == null)
    		return null;
    	// Custom fetching runs only on the two Ice Cream Sandwich API levels; every other version,
    	// and any exception caught below, falls through to default loading at the end.
    	if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT  == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
    		try{
    			String mimeType = "text/css";
    			final MimeTypeMap mime = MimeTypeMap.getSingleton();
    			if (mime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(url))) {
    				mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    			}
    			if (mimeType.equalsIgnoreCase("text/css") || mimeType.startsWith("image/")) {
    				//Stylesheets and images use the default loading
    				Log.d("MRAID", "Skipping mime type: " + mimeType);
    				return super.shouldInterceptRequest(view, url);
    			}
    			
    			Log.d("MRAID", "Custom processing Mime-Type: " + mimeType);
    			URL requestUrl = new URL(url);
    			HttpClient httpClient = new DefaultHttpClient();
    			// The multi-argument URI constructor quotes illegal characters, so a path such as
    			// /a b.html becomes /a%20b.html before the GET; later fallbacks also pass on this
    			// re-encoded url.
    			URI uri = new URI(requestUrl.getProtocol(), requestUrl.getUserInfo(), requestUrl.getHost(), requestUrl.getPort(), requestUrl.getPath(), requestUrl.getQuery(), requestUrl.getRef());
    			URL fixedUrl = uri.toURL();
    			url = fixedUrl.toString();
    			HttpGet httpGet = new HttpGet(url);
    			HttpResponse response = httpClient.execute(httpGet);
    			
    			// Any status other than 200 releases the connection and lets the WebView load the
    			// resource itself.
    			if(response.getStatusLine().getStatusCode() != 200) {
    				httpClient.getConnectionManager().shutdown();
    				return super.shouldInterceptRequest(view, url);
    			}
    			
    			resourceDataString = EntityUtils.toString(response.getEntity(), "UTF-8");
    			httpClient.getConnectionManager().shutdown();
    			if( resourceDataString != null) {
    				
    				//Strip the controls attribute from video tags
    				Pattern p = Pattern.compile("(<video(.*?[^>]))controls(=(?:\"[^\"]*\"|'[^']*'|[^\\s>]*))?(.*>)");
    				String processed = p.matcher(resourceDataString).replaceAll("$1$4");
    				
    				// Equal lengths mean nothing was stripped, so the original text is served. In
    				// both branches the body is turned into bytes with getBytes and labelled UTF-8
    				// with the mime type found above.
    				if(resourceDataString.length() == processed.length()) {
    					InputStream inputStream = new ByteArrayInputStream(resourceDataString.getBytes());
    					return new WebResourceResponse(mimeType, "UTF-8", inputStream);
    				} 

    				InputStream inputStream = new ByteArrayInputStream(processed.getBytes());
    				return new WebResourceResponse(mimeType, "UTF-8", inputStream);
    			}						
    			else {
    				response.getEntity().getContent().close();	
    				return null;
    			}
    		}	
    		catch (FileNotFoundException e)
    		{
    			e.printStackTrace();
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (URISyntaxException e) {
    			e.printStackTrace();
    		}
    	}
		return super.shouldInterceptRequest(view, url);
    }
  

	/**
	 * Always returns true, so the WebView never navigates by itself; if starting the activity
	 * fails, the URL is logged and the ad stays as it is.
	 */
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        //Open every link in an external activity
        Intent i = new Intent(Intent.ACTION_VIEW,
                   Uri.parse(url.toString()));
		try {
			this.adViewCore.getAdContext().startActivity(i);
		} catch (Exception e) {
			Log.e("MRAID", "UNSUPPORTED Uri in creative: " + url + " Can't display ad");
		}
		return true;
	}

	/**
	 * Owning view, used for visibility changes, listener lookup, and the context that launches
	 * external links.
	 */
	final AdViewCore adViewCore;
}
