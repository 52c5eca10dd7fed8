/*
 * Fetches offer data and settings from the ad servers over HTTP and turns the encoded replies into
 * strings or parsed ad data. loadAds builds an offer request with AdManager, sends it through
 * requestUrl and decrypts the reply with the test or live key. fetchSettings and requestUrl run
 * the same GET routine and differ in URL and decoding, while postRequest sends a byte body with
 * the Apache client. Every request first asks HostResolver for an alternate target: when it
 * returns a pair, the connection goes to element 0 and element 1 is sent as the X-Online-Host
 * header. Failures come back as null, except postRequest, which rethrows I/O errors unchecked.
 */
package com.solretix.offers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solretix.android.offers.push.BootReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * This class requests data from the ad servers for ads containers.
 */
public class AdRequestHelper 
{
  static int apiVersion = 1;
  /**
   * Set once, when the class is first loaded.
   */
  static long startTime = System.currentTimeMillis();
  /**
   * Connect and read timeout for the GET requests here, 30000 ms being 30 seconds; postRequest
   * uses it as the socket timeout.
   */
  static int timeoutMs = 30000;

  /**
   * Returns whatever ResponseParser.parse makes of the decrypted reply. When the network is down
   * or requestUrl returns null, adParams stays null and is still passed to parse, so the caller
   * gets parse's result for null rather than an early return. A null reply also calls
   * BootReceiver.scheduleAlarm with true.
   */
  public static ResponseData loadAds(Context context, Boolean isPublicService, String baseUrl, String testMode) {
	String reply="";
	ResponseData adData=null;
	String adParams = null;
    if (SolreTixHelper.isNetworkAvailable (context))
    {
      String adRequest = AdManager.buildOfferUrl(context);
      reply = requestUrl(context, baseUrl, adRequest);
      if (reply != null) {
		// requestUrl decoded with the test key on an emulator too, so the same key follows.
		if (SolreTixHelper.isEmulator(context) || SolreTixHelper.isTestMode()) {
			adParams = Cipher.decrypt(reply, AdManager.TEST_KEY);
		} else {
			adParams = Cipher.decrypt(reply, AdManager.LIVE_KEY);
		}
	  }else{
		  BootReceiver.scheduleAlarm(context,true);
	  }
    }
    adData=ResponseParser.parse(context, adParams);
    return adData;
  }

  /**
   * Downloads settings from a fixed test or release endpoint and returns the body decoded by
   * Cipher.decodeBytes with the matching key, or null for a non-200 status or any IOException. The
   * missing-permission check only logs and does not stop the request.
   */
  public static String fetchSettings(Context context)
  {
    InputStream in = null;
    ByteArrayOutputStream out = null;
    String adUrl = "";
    if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
    {
      Log.d ("OfferSdk", "Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
    }
    String baseUrl = "";
    // Test endpoint in test mode or on an emulator; the same condition is checked again when
    // decoding, so the test key goes with the test endpoint.
    if (SolreTixHelper.checkTestMode(context) || SolreTixHelper.isEmulator(context)){
    	baseUrl = "http://ts.offers.example/adreq/a/t/testpset.action";
    }
    else
	   	baseUrl = "http://ts.offers.example/adreq/a/r/pset.action";
    try
    {
	  adUrl = baseUrl + "?s=" + URLEncoder.encode("", "UTF-8");
	  // resolve receives the same URL as adUrl; a null result means connecting to adUrl directly.
	  String[] onlineHost = HostResolver.resolve(context, baseUrl + "?s=" + URLEncoder.encode("", "UTF-8"));
	  URL url =  onlineHost != null ? new URL(onlineHost[0]) : new URL(adUrl);
	  HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	  if (onlineHost != null) {
		  urlConnection.setRequestProperty("X-Online-Host", onlineHost[1]);
	  }
	  urlConnection.setDoOutput(false);
	  urlConnection.setRequestMethod("GET");
	  urlConnection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
	  urlConnection.setConnectTimeout(timeoutMs);
	  urlConnection.setReadTimeout(timeoutMs);
	  // getResponseCode performs the request, and any status other than 200 returns null before
	  // the body is read.
	  int nRc = urlConnection.getResponseCode();
	  // 加入判断链接是否正确返回
	  if(nRc!=HttpURLConnection.HTTP_OK){
		  return null;
	  }
	  in = urlConnection.getInputStream();
      out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int len = 0;

      // Copies the body in 1024-byte chunks until read returns -1, so the whole reply is in memory
      // before decoding.
      while ( (len=in.read(buf)) != -1){
          out.write(buf, 0, len);
      }
      String decoded=null;
      // 测试模式或仿真环境下采用测试密钥
      if (SolreTixHelper.checkTestMode(context) || SolreTixHelper.isEmulator(context)) {
       	decoded=Cipher.decodeBytes(out.toByteArray(), AdManager.TEST_KEY);
      } else {
      	decoded=Cipher.decodeBytes(out.toByteArray(), AdManager.LIVE_KEY);
      }
      urlConnection.disconnect();
      return decoded;
    }
    catch (IOException e) { return null; }
    finally
    {
      // Close errors are swallowed so they cannot replace the returned value or the pending
      // exception.
      if (out != null)
        try { out.close(); } catch (Exception e) {}

      if (in != null)
        try { in.close(); } catch (Exception e) {}
    }
  }

  /**
   * Sends adRequest URL-encoded as the s parameter of baseUrl, e.g. "a b" becomes "?s=a+b", and
   * decodes the body in two stages: decodeBytes turns the bytes into text, then decodeText is
   * applied to that text with the same key. Returns null for a non-200 status or an IOException,
   * which loadAds treats as a failed request. The key choice uses isTestMode() without a context,
   * unlike fetchSettings.
   */
  public static String requestUrl(Context context, String baseUrl, String adRequest) {
	    InputStream in = null;
	    ByteArrayOutputStream out = null;
	    String adUrl = "";
	    if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
	      Log.d ("OfferSdk", "Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
	    }

	    try{
	      adUrl = baseUrl + "?s=" + URLEncoder.encode(adRequest, "UTF-8");

	      String[] onlineHost = HostResolver.resolve(context, baseUrl + "?s=" + URLEncoder.encode(adRequest, "UTF-8"));
	      URL url = onlineHost != null ? new URL(onlineHost[0]) : new URL(baseUrl + "?s=" + URLEncoder.encode(adRequest, "UTF-8"));
	      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	      if (onlineHost != null) {
	         urlConnection.setRequestProperty("X-Online-Host", onlineHost[1]);
	      }
	      urlConnection.setDoOutput(false);
	      urlConnection.setRequestMethod("GET");
	      urlConnection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
	      urlConnection.setConnectTimeout(timeoutMs);
	      urlConnection.setReadTimeout(timeoutMs);
	      int nRc = urlConnection.getResponseCode();
	      //判断链接是否正确返回
	      if(nRc!=HttpURLConnection.HTTP_OK){
	    	  return null;
	      }
	      in = urlConnection.getInputStream();
	      out = new ByteArrayOutputStream();
	      byte[] buf = new byte[1024];
	      int len = 0;

	      while ( (len=in.read(buf)) != -1){
	          out.write(buf, 0, len);
	      }

	      String decoded=null;
	      // 测试模式或仿真环境下采用测试密钥
	      if (SolreTixHelper.isEmulator(context) || SolreTixHelper.isTestMode()) {
	       	decoded=Cipher.decodeText(Cipher.decodeBytes(out.toByteArray(), AdManager.TEST_KEY), AdManager.TEST_KEY);
	      }else{
	      	decoded=Cipher.decodeText(Cipher.decodeBytes(out.toByteArray(), AdManager.LIVE_KEY), AdManager.LIVE_KEY);
	      }
	      urlConnection.disconnect();
	      return decoded;
	    }
	    catch (IOException e) {return null;}
	    finally {
	      if (out != null)
	        try { out.close(); } catch (Exception e) {}

	      if (in != null)
	        try { in.close(); } catch (Exception e) {}
	    }
  }
  
  /**
   * Posts param as the raw body and returns the body decoded with the live key when the status is
   * 200. In test mode or on an emulator nothing is sent and null is returned; a non-200 status
   * falls through to the final return, also null. A null param is sent as an empty body.
   */
  public static String postRequest(Context context, String url, byte[] param) {
	    InputStream in = null;
	    ByteArrayOutputStream out = null;
	    String adParams = null;
	    if (param == null)
	    	param = new byte[0];
        if (SolreTixHelper.isTestMode()||SolreTixHelper.isEmulator(context)){// 测试模式或仿真环境下不发送请求
        	return adParams;
        }else{// 用真正的密钥
	        HttpClient httpclient = new DefaultHttpClient();
	        // SO_TIMEOUT bounds waits for data on the socket; no connect timeout is set on this
	        // client.
	        httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, AdRequestHelper.timeoutMs);
	        HttpResponse response=null;
            String[] onlineHost=HostResolver.resolve(context,url);
            HttpPost postRequest=onlineHost != null ? new HttpPost(onlineHost[0]) : new HttpPost(url);
            ByteArrayEntity entity = new ByteArrayEntity(param);
	        if(onlineHost != null){
                postRequest.addHeader("X-Online-Host",onlineHost[1]);
           }
	        postRequest.addHeader("Content-Type", "text/html");
	        postRequest.setEntity(entity);
	        try {
		          response = httpclient.execute(postRequest);
		          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		          {
		            in = response.getEntity ().getContent ();
		            out = new ByteArrayOutputStream();
		            byte[] buf = new byte[1024];
		            int len = 0;

		            while ( (len=in.read(buf)) != -1){
		                out.write(buf, 0, len);
		            }
		            byte[] preEncoded = out.toByteArray();
		            out.close();
		            in.close();
		            // Only decodeBytes is applied here, not the second decodeText stage of
		            // requestUrl, and always with the live key because the test branch never
		            // sends.
		            adParams = Cipher.decodeBytes(preEncoded, AdManager.LIVE_KEY);
		            httpclient.getConnectionManager().shutdown();
		            return adParams;
		          }
		      }
		      catch (IOException e) {
		        // The IOException is thrown as-is through rethrowUnchecked, so callers receive the
		        // checked exception without a throws clause; the throw keyword only satisfies the
		        // compiler, since the helper never returns normally.
		        throw AdRequestHelper.<RuntimeException>rethrowUnchecked(e);
		      }
	      }

	    return adParams;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
	    // The cast to T is unchecked and erased, so the original Throwable leaves with its own
	    // type; with T inferred as RuntimeException at the call site, no declaration is required.
	    throw (T) thrown;
  }
}
