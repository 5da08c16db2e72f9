/*
 * Opens the app's SQLite database readDB.db at schema version 3 through ORMLite and hands out one
 * cached DAO per entity. onCreate builds no tables, and onUpgrade adds the delivery-address and
 * bookshelf tables only when the installed version is 2. Each getter creates its DAO on the first
 * call and returns that same DAO until close clears all five. After that, the next call builds a
 * new one.
 */
package com.pelmevo.yiqidu.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelmevo.yiqidu.DBEntity.Bookshelf;
import com.pelmevo.yiqidu.DBEntity.DeliveryAddressInfo;
import com.pelmevo.yiqidu.DBEntity.SSO_Dictionary;
import com.pelmevo.yiqidu.DBEntity.Ve_City;
import com.pelmevo.yiqidu.DBEntity.Ve_Country;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "readDB.db";
	/**
	 * Raising this number makes SQLite call onUpgrade, passing the installed version as oldV and
	 * this value as newV.
	 */
	private static final int DATABASE_VERSION = 3;
	private Dao<SSO_Dictionary, String> ssoDao = null;
	private Dao<Ve_City, Integer> cityDao = null;
	private Dao<Ve_Country, Integer> countryDao = null;
	private Dao<DeliveryAddressInfo, String> deliveryDao = null;
	private Dao<Bookshelf,String> bookshelfDao = null;
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldV,
			int newV) {
		if(oldV==2){
			try {
				// The tables are created in this order. If the first throws, the exception is
				// printed, the second is not attempted, and the upgrade still completes.
				TableUtils.createTable(connectionSource, DeliveryAddressInfo.class);
				TableUtils.createTable(connectionSource, Bookshelf.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Dao<SSO_Dictionary, String> getSsoDao() throws SQLException {
		if (ssoDao == null) {
			ssoDao = getDao(SSO_Dictionary.class);
		}
		return ssoDao;
	}
	
	public Dao<Ve_City, Integer> getVe_CityDao() throws SQLException {
		if (cityDao == null) {
			cityDao = getDao(Ve_City.class);
		}
		return cityDao;
	}
	
	public Dao<Ve_Country, Integer> getVe_CountryDao() throws SQLException {
		if (countryDao == null) {
			countryDao = getDao(Ve_Country.class);
		}
		return countryDao;
	}
	
	public Dao<DeliveryAddressInfo, String> getDeliveryDao() throws SQLException {
		if (deliveryDao == null) {
			deliveryDao = getDao(DeliveryAddressInfo.class);
		}
		return deliveryDao;
	}
	
	public Dao<Bookshelf, String> getBookshelfDao() throws SQLException {
		if (bookshelfDao == null) {
			bookshelfDao = getDao(Bookshelf.class);
		}
		return bookshelfDao;
	}
	
	@Override
	public void close() {
		super.close();
		// The DAOs are cleared after the connection closes, so no getter returns a DAO bound to
		// the closed connection.
		ssoDao = null;
		cityDao = null;
		countryDao = null;
		deliveryDao = null;
		bookshelfDao = null;
	}
	
}
