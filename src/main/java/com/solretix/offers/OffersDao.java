package com.solretix.offers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Keeps the offers the user downloaded, with their status, across runs of the wall. */
class OffersDao {

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("solretix_offers.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS offers (adId TEXT PRIMARY KEY, packageName TEXT, status TEXT)");
		return db;
	}

	static void save(Context context, Offer offer) {
		ContentValues values = new ContentValues();
		values.put("adId", offer.adId);
		values.put("packageName", offer.packageName);
		values.put("status", offer.status);
		SQLiteDatabase db = open(context);
		db.insertWithOnConflict("offers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	static Offer findByPackage(Context context, String packageName) {
		SQLiteDatabase db = open(context);
		Cursor cursor = db.query("offers", new String[] { "adId", "status" }, "packageName = ?",
				new String[] { packageName }, null, null, null);
		Offer offer = null;
		if (cursor.moveToFirst()) {
			offer = new Offer();
			offer.adId = cursor.getString(0);
			offer.packageName = packageName;
			offer.status = cursor.getString(1);
		}
		cursor.close();
		db.close();
		return offer;
	}

	static void updateStatus(Context context, String adId, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		SQLiteDatabase db = open(context);
		db.update("offers", values, "adId = ?", new String[] { adId });
		db.close();
	}
}
