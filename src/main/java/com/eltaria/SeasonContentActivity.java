package com.eltaria;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The reading screen: shows one page of a chapter file, read from the assets in the book's encoding.
 */
public class SeasonContentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);

        Bundle bundle = getIntent().getBundleExtra("Bundle");
        String page = bundle.getString("PageHisIdex");
        // "0" means nothing was read yet: open the chapter file's first page.
        if (page == null || "0".equals(page)) {
            page = SaxBookParsers.parse(bundle.getString("Chapter"), new Chapter(), this).get(0).getFile();
        }
        ((TextView) findViewById(R.id.txt_content)).setText(readPage(page));
    }

    private String readPage(String page) {
        try {
            InputStream in = getAssets().open(page);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int len; (len = in.read(buf)) != -1;) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toString(BookListActivity.ENCODING);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + page, e);
        }
    }
}
