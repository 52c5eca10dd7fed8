/*
 * Background task that requests the score-wall offer list and delivers it on the UI thread.
 * doInBackground hands the work to fetchInBackground, which builds the request with AdManager,
 * performs a GET, decodes the body and parses it with parseOffers, which also stores the score in
 * resultScore. onPostExecute then passes the list, or null, together with that score to the
 * listener, which must be set before the task runs. Progress arrives as a done and total pair and
 * is shown as a percentage.
 */
package com.solretix.offers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This class fetches the score wall offer list from the ad servers.
 */
class OffersFetchTask extends AsyncTask
{
  private Context context = null;
  private TextView progressView = null;
  private String baseUrl = null;
  private String adParams = null;
  private DecimalFormat percentFormat = null;
  private OnResponseFinishedListener finishedListener = null;
  /**
   * Stays -1 until a reply carries a parseable bb value, and is reset to -1 when that parse fails.
   */
  private int resultScore = -1;
  private int adSlot = -1;
  static long startTime = System.currentTimeMillis();
  private static int timeoutMs = 30000;
  private static String scoreWallType = "SCORE_WALL";
  
  public OffersFetchTask (Context context, View progressView, String baseUrl, int adSlot)
  {
    this.context = context;
    this.progressView = (TextView) progressView;
    this.baseUrl = baseUrl;
    this.adSlot = adSlot;
    this.percentFormat = new DecimalFormat ("0%");
  }
    
  /**
   * Decrypts reply with the test or live key and reads the aa field as the ad type. Only when aa
   * is present and contains SCORE_WALL, in any case, is the cc field turned into the list;
   * otherwise null. bb is parsed as the score whenever aa is present, e.g. "120" sets resultScore
   * to 120, while a missing or non-numeric bb leaves -1.
   */
  private ArrayList parseOffers (String reply)
  {
    String decrypted = "";
    if (SolreTixHelper.isTestMode()||SolreTixHelper.isEmulator(context)){// 测试模式采用测试密钥
    	decrypted=Cipher.decrypt(reply, AdManager.TEST_KEY);
    }else{
    	decrypted=Cipher.decrypt(reply, AdManager.LIVE_KEY);
    }
    String adType = ResponseParser.getValue (decrypted, "aa");
    if (adType != null) {
      try {
        resultScore = Integer.parseInt(ResponseParser.getValue (decrypted, "bb"));
    } catch (Exception e) {
        this.resultScore = -1;
    	e.printStackTrace();
    }
      if (adType.toUpperCase().indexOf(scoreWallType) != -1)
        return ResponseParser.getOfferList (decrypted, "cc");
    }
    return null;
  }

  /**
   * The target is baseUrl with the built request as the s parameter. No response code is checked
   * here; an error status makes getInputStream throw an IOException, and the task yields null.
   */
  protected Object fetchInBackground(String ...urls)
  {
    InputStream in = null;
    ByteArrayOutputStream out = null;
    ArrayList data = null;
    adParams = AdManager.buildAdRequest(context, this.adSlot, "0");
    
    // A missing INTERNET permission is reported through SolreTixHelper.throwError before any
    // connection is attempted.
    if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
    {
      SolreTixHelper.throwError("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
    }

    try
    {
      String adUrl = baseUrl + "?s=" + URLEncoder.encode(adParams, "UTF-8");
            
      String[] onlineHost = HostResolver.resolve (context, baseUrl + "?s=" + URLEncoder.encode(adParams, "UTF-8"));
      URL url = onlineHost != null? new URL(onlineHost[0]) : new URL(adUrl);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      if(onlineHost != null){
         urlConnection.setRequestProperty("X-Online-Host", onlineHost[1]);
      }
      urlConnection.setDoOutput(false);
      urlConnection.setRequestMethod("GET");
      urlConnection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
      urlConnection.setConnectTimeout(timeoutMs);
      urlConnection.setReadTimeout(timeoutMs);
      in = urlConnection.getInputStream();

      out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int len = 0;

      while ( (len=in.read(buf)) != -1){
        out.write(buf, 0, len);
      }
      
      String decoded=null;
      // 测试模式或仿真环境下采用测试密钥
      if (SolreTixHelper.isEmulator(context)||SolreTixHelper.isTestMode()){
       	decoded=Cipher.decodeText(Cipher.decodeBytes(out.toByteArray(), AdManager.TEST_KEY), AdManager.TEST_KEY);
      }else{
      	decoded=Cipher.decodeText(Cipher.decodeBytes(out.toByteArray(), AdManager.LIVE_KEY), AdManager.LIVE_KEY);
      }
	  urlConnection.disconnect();
      // The decoded text is decrypted again in parseOffers under the same test or live choice, so
      // all three key-dependent steps must agree.
      if (decoded != null)
        data  = parseOffers(decoded);
    }
    catch (IOException e) { return null; }
    finally
    {
      if (out != null)
        try { out.close(); } catch (Exception e) {}

      if (in != null)
        try { in.close(); } catch (Exception e) {}
    }
    return data;
  }

  public void setOnResponseFinishedListener(OnResponseFinishedListener listener){
		this.finishedListener = listener;
  }
  
  /**
   * Expects listSize[0] done and listSize[1] total, e.g. 3 and 4 show 75%; if formatting throws,
   * for instance with fewer than two values, the text falls back to 0%.
   */
  protected void showProgress (Integer ...listSize)
  {
    super.onProgressUpdate (listSize);
    if (progressView != null)
      try { progressView.setText ("数据获取中：" + percentFormat.format ((double) listSize[0] / listSize[1])); }
      catch (Exception e) { progressView.setText ("数据获取中：0%"); e.printStackTrace(); }
  }

  @Override
  protected Object doInBackground(Object[] uri) {
	  return fetchInBackground((String[])uri);
  }
  @Override
  protected void onPostExecute(Object result){
	  super.onPostExecute(result);
	  // finishedListener is used without a check, so setOnResponseFinishedListener must be called
	  // before execute; true is passed on every completion, including a null result.
	  finishedListener.onResponseFinished(result,true,this.resultScore);
  }
  @Override
  protected void onProgressUpdate(Object[] progress) {
  	showProgress((Integer[])progress);
  }
}
