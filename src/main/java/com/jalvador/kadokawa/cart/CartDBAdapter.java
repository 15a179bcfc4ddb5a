/*
 * Keeps a local SQLite table of shopping-cart entries and maps its rows to and from Cart objects,
 * keyed on product_id rather than the autoincrement _id. CartDBHelper creates the table the first
 * time the database is opened, and on a version change it drops and recreates it, so stored rows
 * are lost on upgrade. Every data method calls open() itself, runs one query or write through the
 * shared db field, and closes the helper before returning, so callers never open the adapter
 * first. insertORupdateOneGoods builds on isGoodsExists, updateOneGoods and insertOneGoods to keep
 * one row per product.
 */
package com.jalvador.kadokawa.cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalvador.kadokawa.pojo.Cart;

import java.util.ArrayList;
import java.util.List;

public class CartDBAdapter {

	private final Context mCtx;
	/**
	 * Handle from the helper that every query and write goes through; each open() replaces it, so
	 * it is only valid between an open() and the next close().
	 */
	private SQLiteDatabase db;

	// database information
	private static final String DATABASE_NAME = "CartDB";
	public static final String DATABASE_TABLE = "CartTable";
	/**
	 * Raising this number makes the helper call onUpgrade on the next open, which discards every
	 * stored cart row.
	 */
	private static final int DATABASE_VERSION = 1;

	// define database table column names
	public static final String COL_ID = "_id";
	public static final String COL_GOOD_ID = "good_id";
	public static final String COL_GOOD_NAME = "good_name";
	public static final String COL_PRODUCT_ID = "product_id";
	public static final String COL_PRICE = "price";
	public static final String COL_COUNT = "count";
	public static final String COL_SCORE = "score";
	public static final String COL_IMG_URL = "img_url";
	public static final String COL_URLUPDATE = "urlupdate";
	public static final String COL_URLREMOVE = "urlremove";

	/**
	 * product_id has no UNIQUE constraint; one row per product is kept only because writers go
	 * through insertORupdateOneGoods, and lookups, updates and deletes all match on product_id,
	 * never _id.
	 */
	private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
			+ "(" // 表名
			+ COL_ID + " INTEGER PRIMARY KEY autoincrement not null" // 主键
			+ "," + COL_GOOD_ID + " long not null" // 商品ID
			+ "," + COL_PRODUCT_ID + " long null" // 商品ID
			+ "," + COL_GOOD_NAME + " TEXT null" // 商品名称 
			+ "," + COL_PRICE + " DOUBLE null" // 商品价格
			+ "," + COL_COUNT + " int null" // 商品数量
			+ "," + COL_SCORE + " int null" // 商品积分
			+ "," + COL_IMG_URL + " TEXT null" // 商品图片的位置
			+ "," + COL_URLUPDATE + " TEXT null" // 购物车更新操作URL
			+ "," + COL_URLREMOVE + " TEXT null" // 购物车删除操作URL
			+ ")";

	/**
	 * Rebuilt on every open(), so close() always closes the helper from the most recent open.
	 */
	private CartDBHelper mDBHelper;

	// 数据库升级辅助类
	public class CartDBHelper extends SQLiteOpenHelper {
		// 定义数据库辅助类
		CartDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w("Shopexlog","Create db and dataTable");
			// Runs only when the database file has no schema version yet, so an existing table is
			// not touched here.
			db.execSQL(SQL_CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Shopexlog","Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Dropping before onCreate is what makes the recreate work, since the create statement
			// skips an existing table and would leave the old columns in place.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);

		}
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

	}

	// 构造函数
	public CartDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Builds a fresh helper, closes any handle still open from an earlier call, then asks for a
	 * writable database; returns this so it can be chained.
	 */
	public CartDBAdapter open() throws SQLException {
		mDBHelper = new CartDBHelper(mCtx, DATABASE_NAME, null,
				DATABASE_VERSION);
		if (db != null)
			if (db.isOpen()) {
				db.close();
			}
		db = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Must follow open(); before the first open mDBHelper is still null.
		mDBHelper.close();
	}

	/**
	 * Returns a new Cart whose fields stay at their defaults when no row has this product id; if
	 * several rows share it, only the first is read.
	 */
	public Cart getOneGoods(long Id) throws SQLException {

		Cart goods = new Cart();

		open();
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				COL_GOOD_ID, COL_PRODUCT_ID, COL_GOOD_NAME, COL_PRICE,
				COL_COUNT, COL_SCORE, COL_IMG_URL, COL_URLUPDATE, COL_URLREMOVE },
				COL_PRODUCT_ID + "=" + Id, null, null, null, null, null);
		// A product id that is not stored leaves goods empty.
		if (mCursor != null && mCursor.moveToFirst()) {
			// Columns are looked up by name, so the projection order above can change without
			// breaking these reads.
			int goodid = mCursor.getColumnIndex(COL_GOOD_ID);
			int productid = mCursor.getColumnIndex(COL_PRODUCT_ID);
			int goodname = mCursor.getColumnIndex(COL_GOOD_NAME);
			int price = mCursor.getColumnIndex(COL_PRICE);
			int count = mCursor.getColumnIndex(COL_COUNT);
			int score = mCursor.getColumnIndex(COL_SCORE);
			int imgurl = mCursor.getColumnIndex(COL_IMG_URL);
			int urlupdate = mCursor.getColumnIndex(COL_URLUPDATE);
			int urlremove = mCursor.getColumnIndex(COL_URLREMOVE);
			goods.setGoods_id(mCursor.getLong(goodid));
			goods.setProduct_id(mCursor.getLong(productid));
			goods.setGood_name(mCursor.getString(goodname));
			goods.setPrice(mCursor.getDouble(price));
			goods.setCount(mCursor.getInt(count));
			goods.setScore(mCursor.getInt(score));
			goods.setImg_url(mCursor.getString(imgurl));
			goods.setUrlupdate(mCursor.getString(urlupdate));
			goods.setUrlremove(mCursor.getString(urlremove));
		}
		if (mCursor != null)
			mCursor.close();
		close();
		return goods;
	}

	// 遍历所有数据
	public List<Cart> getAllGoods() {
		// Returns every row as its own Cart, in table order; an empty table gives an empty list,
		// never null.
		List<Cart> cartlist = new ArrayList<Cart>();
		open();
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { COL_GOOD_ID,
				COL_PRODUCT_ID, COL_GOOD_NAME, COL_PRICE, COL_COUNT, COL_SCORE,
				COL_IMG_URL, COL_URLUPDATE, COL_URLREMOVE }, null, null, null,
				null, null);
		if (mCursor != null) {
			// A fresh cursor sits before the first row, so moveToNext visits each row exactly
			// once, including the first.
			while (mCursor.moveToNext()) {
				Cart goods = new Cart();
				int goodid = mCursor.getColumnIndex(COL_GOOD_ID);
				int productid = mCursor.getColumnIndex(COL_PRODUCT_ID);
				int goodname = mCursor.getColumnIndex(COL_GOOD_NAME);
				int price = mCursor.getColumnIndex(COL_PRICE);
				int count = mCursor.getColumnIndex(COL_COUNT);
				int score = mCursor.getColumnIndex(COL_SCORE);
				int imgurl = mCursor.getColumnIndex(COL_IMG_URL);
				int urlupdate = mCursor.getColumnIndex(COL_URLUPDATE);
				int urlremove = mCursor.getColumnIndex(COL_URLREMOVE);
				goods.setGoods_id(mCursor.getLong(goodid));
				goods.setProduct_id(mCursor.getLong(productid));
				goods.setGood_name(mCursor.getString(goodname));
				goods.setPrice(mCursor.getDouble(price));
				goods.setCount(mCursor.getInt(count));
				goods.setScore(mCursor.getInt(score));
				goods.setImg_url(mCursor.getString(imgurl));
				goods.setUrlupdate(mCursor.getString(urlupdate));
				goods.setUrlremove(mCursor.getString(urlremove));
				cartlist.add(goods);
			}
			mCursor.close();
		}
		close();
		return cartlist;
	}

	// 判断指定商品是否存在
	public boolean isGoodsExists(long Id) throws SQLException {
		// True when at least one row has this product id, because moveToFirst fails on an empty
		// cursor.
		boolean result = false;
		open();
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				COL_GOOD_ID, COL_PRODUCT_ID, COL_GOOD_NAME, COL_PRICE,
				COL_COUNT, COL_SCORE, COL_IMG_URL, COL_URLUPDATE, COL_URLREMOVE },
				COL_PRODUCT_ID + "=" + Id, null, null, null, null, null);
		if (mCursor != null) {
			result = mCursor.moveToFirst();
			mCursor.close();
			close();
		} else {
			close();
		}
		return result;
	}

	// 插入一条商品信息
	public long insertOneGoods(Cart goods) {
		// Stays 0 if an exception is thrown before the insert runs; otherwise it holds the
		// insert's row id, e.g. 1 for the first row of a fresh table, or -1 when SQLite rejects
		// the row.
		long addResult = 0;
		try {
			open();
			ContentValues values = new ContentValues();
			values.put(COL_GOOD_ID, goods.getGoods_id());
			values.put(COL_PRODUCT_ID, goods.getProduct_id());
			values.put(COL_GOOD_NAME, goods.getGood_name());
			values.put(COL_PRICE, goods.getPrice());
			values.put(COL_COUNT, goods.getCount());
			values.put(COL_SCORE, goods.getScore());
			values.put(COL_IMG_URL, goods.getImg_url());
			values.put(COL_URLUPDATE, goods.getUrlupdate());
			values.put(COL_URLREMOVE, goods.getUrlremove());
			Log.w("Shopexlog","insertOneGoods");
			addResult = db.insert(DATABASE_TABLE, null, values);
		} catch (Exception e) {
			Log.e("Shopexlog",e.toString());
		} finally {
			// Runs on both success and failure, so the database never stays open after an
			// exception.
			close();
		}
		return addResult;
	}

	// 根据指定ID修改商品信息
	public boolean updateOneGoods(Cart goods) {
		long updateResult = 0;
		try {
			open();
			ContentValues values = new ContentValues();
			values.put(COL_GOOD_ID, goods.getGoods_id());
			values.put(COL_PRODUCT_ID, goods.getProduct_id());
			values.put(COL_GOOD_NAME, goods.getGood_name());
			values.put(COL_PRICE, goods.getPrice());
			values.put(COL_COUNT, goods.getCount());
			values.put(COL_SCORE, goods.getScore());
			values.put(COL_IMG_URL, goods.getImg_url());
			values.put(COL_URLUPDATE, goods.getUrlupdate());
			values.put(COL_URLREMOVE, goods.getUrlremove());
			Log.w("Shopexlog","updateOneGoods");
			// Rewrites every column of all rows matching the product id, including product_id
			// itself with the same value; the returned count of changed rows drives the true/false
			// result.
			updateResult = db.update(DATABASE_TABLE, values, COL_PRODUCT_ID
					+ "=" + goods.getProduct_id(), null);
		} catch (Exception e) {
			Log.e("Shopexlog",e.toString());
		} finally {
			close();
		}

		if (updateResult > 0) {
			return true;
		}

		return false;
	}

	// 删除所有记录
	public boolean deleteAllGoods() {
		open();
		Log.w("Shopexlog","deleteALLGoods");
		// A null where clause deletes all rows, and the result is false when the table was already
		// empty because the count is 0.
		boolean delResult = db.delete(DATABASE_TABLE, null, null) > 0;
		close();

		return delResult;
	}

	// 删除一条数据
	public boolean deleteOneGoods(long Id) {
		open();
		Log.w("Shopexlog","deleteOneGoods");
		// False when no row had this product id.
		boolean delResult = db.delete(DATABASE_TABLE,
				COL_PRODUCT_ID + "=" + Id, null) > 0;
		close();

		return delResult;
	}

	/**
	 * Opens a connection, but each nested call opens and closes its own; the final close() closes
	 * the helper from the last nested call. For example, product 42 not stored gives an insert
	 * with a positive row id and true, while a stored 42 goes through updateOneGoods.
	 */
	public boolean insertORupdateOneGoods(Cart goods) {
		open();
		boolean doResult;
		if (isGoodsExists(goods.getProduct_id())) {
			Log.d("Shopexlog",String.valueOf(goods.getProduct_id()));
			Log.d("Shopexlog","Goods Exists");
			doResult =  updateOneGoods(goods);
		} else {
			Log.d("Shopexlog","Goods not Exists");
			// Both -1 (SQLite failure) and 0 (exception) fall through to false.
			if (insertOneGoods(goods) > 0) {
				doResult =  true;
			} else {
				doResult = false;
			}
		}
		Log.w("Shopexlog","insertORupdateOneGoods");
		close();
		return doResult;

	}
}
