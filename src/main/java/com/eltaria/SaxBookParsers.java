package com.eltaria;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a catalog or chapter file from the assets: one entry per element with a "file" attribute.
 */
public class SaxBookParsers {

    @SuppressWarnings("unchecked")
    public static <T extends Catalog> List<T> parse(String assetFile, final T prototype, Context context) {
        final List<T> items = new ArrayList<T>();
        try {
            InputStream in = context.getAssets().open(assetFile);
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        String file = attributes.getValue("file");
                        if (file == null) {
                            return;
                        }
                        try {
                            T item = (T) prototype.getClass().newInstance();
                            item.setName(attributes.getValue("name"));
                            item.setFile(file);
                            items.add(item);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + assetFile, e);
        }
        return items;
    }
}
