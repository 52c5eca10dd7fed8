package com.eltaria;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class CatalogAdapter extends ArrayAdapter<Catalog> {

    public CatalogAdapter(Context context, List<Catalog> catalogs) {
        super(context, android.R.layout.simple_list_item_1, catalogs);
    }
}
