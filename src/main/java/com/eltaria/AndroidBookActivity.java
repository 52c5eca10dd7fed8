package com.eltaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kuguo.ad.KuguoAdsManager;
import com.solretix.offers.AdManager;
import com.solretix.offers.SolretixUtil;

import java.util.List;
import java.util.TimerTask;

/**
 * Shows a splash screen, then an optional points gate, then the book catalog. Handler message 0
 * runs the gate check and message 1 builds the catalog screen.
 */
public class AndroidBookActivity extends Activity {
    
    private ListView mListView;
    private TextView mTitleBar;
    private TextView mMoreApp;
    private String mCatalog;
    private String mChapter;
    private SharedPreferences mSettings;
    
    /**
     * This is the points needed to open the book. onCreate replaces it with the def_ault string
     * resource.
     */
    private int Default = 20;
    private Handler handler;
    private Config mAdConfig;
    private boolean inited;
    private HandlerThread handlerThread;
    
    private String mConfig =  "settings";    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        //定义点数显示单位
        AdManager.init(this);
		AdManager.setPointUnit(this, "金币");
      
        KuguoAdsManager adsManager =  KuguoAdsManager.getInstance();
        adsManager.receivePushMessage(this, true);
        adsManager.showKuguoSprite(this, 0);
        mTitleBar = (TextView) findViewById(R.id.txt_go0);
        // def_ault must hold a plain integer, or parseInt throws and onCreate fails.
        Default = getScore();
        
        //检测是否 "免费使用"
        try
        {
                // The query is the adurl resource, then "?", then the app name.
                String url = getResourceString(R.string.adurl) + "?" +  getResourceString(R.string.app_name);
                String result = HttpUtil.queryStringForGet(url); // true代表有广告
                mAdConfig = new Config();
                // The gate is on only when the reply starts with "true" or "网络异常". A null or any
                // other reply turns it off.
                if(result!=null && (result.indexOf("true")==0||result.indexOf("网络异常")==0))
                		mAdConfig.setShowad("true");
                else	
                		mAdConfig.setShowad("false");
        }
        catch(Exception ex)
        {
        		// If the check throws for any reason, the gate stays on.
        		mAdConfig = new Config();
        		mAdConfig.setShowad("true");
        }
		
		//启动读取积分更新Handler线程       
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();

        // Built without a Looper argument, so it runs on the main thread's looper. That is why
        // handleMessage may call setContentView.
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message paramMessage) {

                super.handleMessage(paramMessage);
                if (paramMessage.what == 0) {
                	adCheckTask.run();
                } else if (paramMessage.what == 1) {
                	
                	// Set before the points check so onResume re-checks the gate even when this
                	// message shows nothing.
                	inited = true;
                	
                	int account = AdManager.getPoints(AndroidBookActivity.this);
            		if(account >= Default||mAdConfig.getShowad().equals("false"))
            		{	
                    	// Loading main again replaces the welcome layouts, so every view must be
                    	// looked up again below.
                    	setContentView(R.layout.main);
                    	
                        mListView = (ListView) findViewById(R.id.listView1);
                        mMoreApp = (TextView) findViewById(R.id.txt_ml);
                        mTitleBar = (TextView) findViewById(R.id.txt_go0);          
                        
                        //读取默认配置
                        mCatalog = mSettings.getString("Catalog", "catalog.xml");
                        
                        showTitle(); 
                        
                        //接收积分墙事件
                        mMoreApp.setOnClickListener(new View.OnClickListener() {
                    		   @Override
                    		   public void onClick(View paramView) {
                    			   AdManager.showAdOffers(AndroidBookActivity.this); 
                    		   }
                    	});
                        
                        initBookParts();
                        
                        SolretixUtil.checkUpdate(AndroidBookActivity.this);
            		}
                }
        	}
        };
        	
        // Called directly on the main thread, not through a Timer.
        splashTask. run();
    }
    
    @Override  
    protected void onPause() {
    	
    	// Loaded lazily.
    	if (mSettings == null)
    		mSettings = getSharedPreferences(mConfig, MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = mSettings.edit();
    	// commit writes synchronously, so the catalog name is stored before the activity can be
    	// stopped.
    	editor.putString("Catalog", mCatalog);
    	editor.commit();
    	
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// A gate check still pending from the splash must not show its dialog on a closed screen.
    	handler.removeCallbacksAndMessages(null);
    	handlerThread.quit();
    	super.onDestroy();
    }
    
    @Override  
    protected void onResume() {
    	
    	if (mSettings == null)
    		mSettings = getSharedPreferences(mConfig, MODE_PRIVATE);
    	
    	mCatalog = mSettings.getString("Catalog", "catalog.xml");
    	
    	showTitle();
    	
    	// Runs only after the first message 1, so returning from the offer wall re-checks the
    	// balance.
    	if(inited && mAdConfig.getShowad().equals("true"))
		{
    		int account = AdManager.getPoints(this);
    		if(account >= Default)
			{
    			// The balance now meets the threshold, so build the catalog through the same
    			// message 1 path.
    			handler.sendMessageDelayed(handler.obtainMessage(1), 100);
			}
    		else
    		{
    			String str = String.format("您的积分为:%s\n本书需要"+Default+"积分才可开启阅读",String.valueOf(AdManager.getPoints(this)));
    			String message = null;
    			String btnStr = null;
    			
    			// Without a network the only button is OK. Its click checks the network again, so
    			// it just closes the dialog.
    			if(!haveInternet(this))
    			{
    				message = String.format("连接网络失败，无法获取内容，请联网后重试.");
    				btnStr = "确定";
    			}
    			else
    			{
    				message = String.format("您的积分为:%s\n本书需要"+Default+"积分才可开启阅读",String.valueOf(AdManager.getPoints(this)));
    				btnStr = "免费获取积分";
    			}
    			
    			
    		   	AlertDialog.Builder builder = new AlertDialog.Builder(this) ;    		   		
    		   	builder.setTitle("友情提示").setMessage(message).setCancelable(false).setPositiveButton(btnStr, new DialogInterface.OnClickListener() {  
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if(haveInternet(AndroidBookActivity.this))
	    			 	 	AdManager.showAdOffers(AndroidBookActivity.this);
	    			 	} 
    		   	} ).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {  
					}  
    		   	}).create().show();
    			
    		}
    	}

    	super.onResume();
    }

    // 初始化目录项
    private void initBookParts() {
        // Each catalog entry's file names a chapter list file.
        List<Catalog> catalogs = SaxBookParsers.parse(mCatalog, new Catalog(), this);
        CatalogAdapter adapter = new CatalogAdapter(this, catalogs);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);
    }
    
    // 点击，进入分章节目录
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Catalog catalog = (Catalog) mListView.getAdapter().getItem(position);
            mChapter = catalog.getFile();
            List<Chapter> chapters = SaxBookParsers.parse(mChapter, new Chapter(), AndroidBookActivity.this);
            // 章节目录跳转
            if (chapters.size() > 1){
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), BookListActivity.class);
                
                Bundle bundle = new Bundle();
                // BookListActivity reads this from the "Bundle" extra under "Chapter".
                bundle.putString("Chapter", mChapter);
                intent.putExtra("Bundle", bundle);
                startActivity(intent);
            }else{
                // 内容介绍跳转
                String page = chapters.get(0).getFile();
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SeasonContentActivity.class);
                
                Bundle bundle = new Bundle();
                bundle.putSerializable("Chapter", mChapter);
                bundle.putSerializable("PageHisIdex", page);
                intent.putExtra("Bundle", bundle);
                startActivity(intent);
            }
        }  
    };
    
    private void showTitle() {
    	
        mTitleBar.setText(getResourceString(R.string.app_name));
     
    }
    
    //获取积分
    private int getScore()
    {
    	int score = 0;
    	String str = getResourceString(R.string.def_ault);
    	
    	score = Integer.parseInt(str);
    	
    	return score;
    }
    
    private String getResourceString(int id) {
        // getText returns a CharSequence, and toString drops any styling.
        return getText(id).toString();
    }
    
    //显示等待页面
    TimerTask splashTask = new TimerTask() {
        @Override
        public void run() {
     
            setContentView(R.layout.welcome);            
             
            // After 2500 ms the gate check runs on the handler.
            handler.sendMessageDelayed(handler.obtainMessage(0), 2500);
        }
    };
    
    //admanager 消费广告启动
	TimerTask adCheckTask = new TimerTask() {
	    @Override
	    public void run() {
	     
	    	int account = AdManager.getPoints(AndroidBookActivity.this);
    		// With no config or the gate off, skip the welcome2 screen and go straight to the
    		// catalog.
    		if(mAdConfig==null || mAdConfig.getShowad().equals("false"))
    		{	
    			handler.sendMessageDelayed(handler.obtainMessage(1), 100);
    		}
    		else
	    	{
	    		setContentView(R.layout.welcome2);
		    		
		    	LinearLayout mLayout_ad = (LinearLayout)AndroidBookActivity.this.findViewById(R.id.layout_ad);
		    		
		    	// Tapping the ad area reopens the same points prompt.
		    	mLayout_ad.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						String str = String.format("您的积分为:%s\n本书需要"+Default+"积分才可开启阅读",String.valueOf(AdManager.getPoints(AndroidBookActivity.this)));
			    		String message = null;
			    		String btnStr = null;
			    			
			    		if(!haveInternet(AndroidBookActivity.this))
			    		{
			    			message = String.format("连接网络失败，无法获取内容，请联网后重试.");
			    			btnStr = "确定";
			    		}
			    		else
			    		{
			    			message = String.format("您的积分为:%s\n本书需要"+Default+"积分才可开启阅读",String.valueOf(AdManager.getPoints(AndroidBookActivity.this)));
			    			btnStr = "免费获取积分";
			    		}
			    			
			    			
			    	   	AlertDialog.Builder builder = new AlertDialog.Builder(AndroidBookActivity.this) ;    		   		
			    	   	builder.setTitle("友情提示").setMessage(message).setCancelable(false).setPositiveButton(btnStr, new DialogInterface.OnClickListener() {  
			    	   		@Override
			    	   		public void onClick(DialogInterface dialog, int id) {
			    	   			if(haveInternet(AndroidBookActivity.this))
			    	   			{
			    	   			//开始获取消息
			    	   			handler.sendMessageDelayed(handler.obtainMessage(1), 100);			
			    	   			AdManager.showAdOffers(AndroidBookActivity.this); 
			    	   			}
				    		}
			    	   	} ).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
				    		@Override
				    		public void onClick(final DialogInterface dialog, final int id) {  
				    		}  
			    	   	}).create().show();
					}
		    			
		    	 });
		    	 
		    	 // The catalog opens only once the balance reaches Default. Otherwise the prompt
		    	 // appears at once.
		    	 if(account>=Default || mAdConfig.getShowad().equals("false"))
		    	 {
		    		 //开始获取消息
		    		 handler.sendMessageDelayed(handler.obtainMessage(1), 100);			
		    	 }
		    	 else
		    	 {
		    		 String str = String.format("您的积分为:%s\n本书需要"+Default+"积分才可开启阅读",String.valueOf(AdManager.getPoints(AndroidBookActivity.this)));
		    		 String message = null;
		    		 String btnStr = null;
		    			
		    		 if(!haveInternet(AndroidBookActivity.this))
		    		 {
		    			message = String.format("连接网络失败，无法获取内容，请联网后重试.");
		    			btnStr = "确定";
		    		 }
		    		 else
		    		 {
		    			message = String.format("您的积分为:%s\n本书需要"+Default+"积分才可开启阅读",String.valueOf(AdManager.getPoints(AndroidBookActivity.this)));
		    			btnStr = "免费获取积分";
		    		 }
		    			
		    			
		    		 AlertDialog.Builder builder = new AlertDialog.Builder(AndroidBookActivity.this) ;    		   		
		    		 builder.setTitle("友情提示").setMessage(message).setCancelable(false).setPositiveButton(btnStr, new DialogInterface.OnClickListener() {  
		    			 @Override
		    			 public void onClick(DialogInterface dialog, int id) {
		    		 		if(haveInternet(AndroidBookActivity.this))
		    		 			{
		    		 			//开始获取消息
		    		 			handler.sendMessageDelayed(handler.obtainMessage(1), 100);			
		    	    			AdManager.showAdOffers(AndroidBookActivity.this); 
		    		 		}
		    		 	} 
		    		 } ).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
			    			@Override
			    			public void onClick(final DialogInterface dialog, final int id) {  
			    			}  
		    		 }).create().show();
		    	}
	    	}
	    } 
	};
    
	/**
	 * Spending needs a network connection. On failure the message box offers the offer wall.
	 */
	public void spendScore(int posint)
	{
		if(!haveInternet(this))
	 	{
	 		// A duration of 1 is Toast.LENGTH_LONG.
	 		Toast.makeText(this, "当前没有有效的网络连接！", 1).show();
	 	}
	 	else
	 	{
	    	//消耗积分-成功
	 		if (AdManager.spendPoints(this, posint)) {
	 			//更新积分
	 			String message = String.format("您已经成功消费%s积分,当前账户积分余额为:%s", posint,String.valueOf(AdManager.getPoints(this)));
	 			showMessageBox("积分消费成功",message, false);
	 			
	 		//消耗积分-失败
	 		} else {
	 			String message = String.format("您的积分余额不足,当前账户积分余额为:%s", String.valueOf(AdManager.getPoints(this)));
	 			showMessageBox("积分消费失败",message, true);
	 		}
	 	}
	}
	
	public void showMessageBox(String title,String message,boolean showMorePoints)
	 {
		try
		{
		 	// Any exception from building or showing the dialog is caught here, so callers never
		 	// see it.
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this);    
		 	if(showMorePoints)
		 	{
		 		// Only this variant is non-cancelable and offers the offer wall.
		 		builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("免费获取积分", new DialogInterface.OnClickListener() {  
					@Override
					public void onClick(DialogInterface dialog, int id) {
						AdManager.showAdOffers(AndroidBookActivity.this);}  
		    		} ).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {  
						}  
		    		}).create().show();
		 	}
		 	else
		 	{
		 		builder.setTitle(title).setMessage(message).setNegativeButton("确定",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {  
					}  
		    		}).create().show();
		 	}
		}	
		catch(Exception e)
		{	
	 	}
	}
	protected static boolean haveInternet(Context context) {		    
		ConnectivityManager manager = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();		  
		if (info != null && info.isConnected()) {   
			// Roaming makes no difference here: any connected network counts as online.
			return info.isRoaming() ? true : true;		
		} else {			
			return false;		    
		}	
	}    
}
