package com.eltaria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the chapters of one chapter file. The title bar resumes the last page opened.
 */
public class BookListActivity extends Activity{
    
    public static String ENCODING = "GB2312";
    private ListView mListView;
    private String mChapter;
    private String mPageHisIdex;
    private TextView mTitleBar;
    private SharedPreferences mSettings;
    private String mConfig =  "settings";
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page);  

        // The intent must carry a "Bundle" extra, or this throws. A missing "Chapter" leaves
        // mChapter null.
        mChapter = getIntent().getBundleExtra("Bundle").getString("Chapter");
        mListView = (ListView) findViewById(R.id.listView1);
        mTitleBar = (TextView) findViewById(R.id.txt_go);
        
        mTitleBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SeasonContentActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("Chapter", mChapter);
                bundle.putSerializable("PageHisIdex", mPageHisIdex);
                intent.putExtra("Bundle", bundle);
                startActivity(intent);               
            }
          });
        
        // The list is built from the intent's chapter, before onResume replaces mChapter with the
        // saved one.
        initBookItems();
    }
    
    @Override  
    protected void onPause() {
    	
    	if (mSettings == null)
    		mSettings = getSharedPreferences(mConfig, MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = mSettings.edit();
    	// Both values are saved so the title bar can reopen the last page read.
    	editor.putString("Chapter", mChapter);
    	editor.putString("PageHisIdex", mPageHisIdex);
    	editor.commit();
    	
    	super.onPause();
    }
    
    @Override  
    protected void onResume() {
    	
    	if (mSettings == null)
    		mSettings = getSharedPreferences(mConfig, MODE_PRIVATE);
    	
    	// The defaults are "chapter1.xml" and page "0" when nothing has been saved yet.
    	mChapter = mSettings.getString("Chapter", "chapter1.xml");
    	mPageHisIdex = mSettings.getString("PageHisIdex", "0");

        mTitleBar.setText("点击继续上次阅读");
    	
    	super.onResume();
    }
    
    // 初始化章节列表项
    private void initBookItems() {
        List<Chapter> chapters = SaxBookParsers.parse(mChapter, new Chapter(), this);
        ChapterAdapter adapter = new ChapterAdapter(this, chapters);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);
    }
    
    // 点击，进入章节内容
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Chapter chapter = (Chapter) mListView.getAdapter().getItem(position);
            // Stored on tap so that onPause saves this page as the resume point.
            mPageHisIdex = chapter.getFile();
            // onResume set mChapter to the saved chapter; the tapped page is in this list's chapter.
            mChapter = getIntent().getBundleExtra("Bundle").getString("Chapter");
            
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SeasonContentActivity.class);
            
            Bundle bundle = new Bundle();
            // SeasonContentActivity reads "Chapter" and "PageHisIdex" from the "Bundle" extra.
            bundle.putSerializable("Chapter", mChapter);
            bundle.putSerializable("PageHisIdex", mPageHisIdex);
            intent.putExtra("Bundle", bundle);
            startActivity(intent);
        }
    };
}
