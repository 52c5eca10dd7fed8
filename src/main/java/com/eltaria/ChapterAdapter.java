package com.eltaria;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ChapterAdapter extends ArrayAdapter<Chapter> {

    public ChapterAdapter(Context context, List<Chapter> chapters) {
        super(context, android.R.layout.simple_list_item_1, chapters);
    }
}
