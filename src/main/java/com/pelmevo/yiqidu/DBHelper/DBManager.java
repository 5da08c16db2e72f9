/*
 * Wraps ORMLite DAOs for the dictionary, city, country, delivery-address and bookshelf tables
 * behind query and write methods that never throw. The constructor fetches every DAO once from a
 * lazily obtained DatabaseHelper, and the methods then use those fields directly. Each method
 * catches SQLException, prints it and returns null for lists and lookups or 0 for counts, so
 * callers must check for those values. Delivery addresses share a last_use flag: add and update
 * first set it to 0 on all of the user's rows, so the most recent write sorts first in
 * queryAllDeliveryAddressInfo.
 */
package com.pelmevo.yiqidu.DBHelper;

import android.content.Context;

import com.pelmevo.yiqidu.CustomApp;
import com.pelmevo.yiqidu.DBEntity.Bookshelf;
import com.pelmevo.yiqidu.DBEntity.DeliveryAddressInfo;
import com.pelmevo.yiqidu.DBEntity.SSO_Dictionary;
import com.pelmevo.yiqidu.DBEntity.Ve_City;
import com.pelmevo.yiqidu.DBEntity.Ve_Country;
import com.pelmevo.yiqidu.Initialization.CityEntity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class DBManager {
	private DatabaseHelper databaseHelper = null;
	Dao<SSO_Dictionary, String> ssoDao;
	Dao<Ve_City, Integer> cityDao;
	Dao<Ve_Country, Integer> countryDao;
	Dao<DeliveryAddressInfo, String> deliveryDao;
	Dao<Bookshelf,String> bookshelfDao;
	private Context context;
	public DBManager(Context context) {
		super();
		this.context = context;
		// DAOs are fetched in this order. If one getter throws, that DAO and every one after it
		// stay null, and later calls on them raise NullPointerException.
		try {
			this.ssoDao = getHelper().getSsoDao();
			this.cityDao = getHelper().getVe_CityDao();
			this.countryDao = getHelper().getVe_CountryDao();
			this.deliveryDao = getHelper().getDeliveryDao();
			this.bookshelfDao = getHelper().getBookshelfDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Obtains the helper from OpenHelperManager on first use and reuses it afterward, so all five
	 * DAOs come from one helper.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	public List<SSO_Dictionary> queryAllMembership(){
		List<SSO_Dictionary> list = null;
		try {
			// sqn is cast to int in the ORDER BY so that it sorts as a number, e.g. 2 before 10,
			// rather than as text. Only rows with parent_id 0 are returned; querySSo_DicByPid
			// returns the rows under a given parent_id.
			list = ssoDao.queryBuilder().orderByRaw("cast(sqn as int)").where()
					.eq("parent_id", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<SSO_Dictionary> querySSo_DicByPid(String pid){
		List<SSO_Dictionary> list = null;
		try {
			list = ssoDao.queryBuilder().orderByRaw("cast(sqn as int)").where()
					.eq("parent_id", pid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<Ve_City> queryAllCity(){
		List<Ve_City> list = null;
		try {
			// Returns rows with parentid 0 in ascending listorder; queryCityByParentid returns the
			// rows under a given parentid in the same order.
			list = cityDao.queryBuilder().orderBy("listorder", true).where().eq("parentid", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<Ve_City> queryCityByParentid(int parentid){
		List<Ve_City> list = null;
		try {
			list = cityDao.queryBuilder().orderBy("listorder", true).where().eq("parentid", parentid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public long queryCount(){
		long count = 0;
		try {
			// Counts every row of the city table, whatever its parentid.
			count = cityDao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Ids for addCity start at 1 in each new DBManager instance and rise by one per call, even
	 * when create fails.
	 */
	int nextCityId = 1;
	public int addCity(CityEntity city) {
		int count = 0;
		try {
			Ve_City v = new Ve_City();
			v.setId(nextCityId);
			v.setListorder(0);
			v.setName(city.getCityName());
			v.setParentid(city.getParentid());
			nextCityId++;
			CustomApp.app.debug.printLogAndToast("id:"+v.getId()+";name:"+v.getName()+";pid:"+v.getParentid());
			// create returns the number of rows inserted, normally 1.
			count = cityDao.create(v);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public List<Ve_Country> queryAllCountry(){
		List<Ve_Country> list = null;
		try {
			list = countryDao.queryBuilder().orderBy("listorder", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<DeliveryAddressInfo> queryAllDeliveryAddressInfo(String uid){
		List<DeliveryAddressInfo> list = null;
		try {
			// Sorting last_use descending puts the row flagged 1 first. The rest all hold 0 and
			// have no defined order among themselves.
			list = deliveryDao.queryBuilder().orderBy("last_use", false).where().eq("uid", uid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public int addDeliveryAddressInfo(DeliveryAddressInfo inv) {
		int count = 0;
		try {
			// A null or empty id is replaced with a random UUID string. That id stays set on inv
			// even when the uid check below skips the insert.
			if(inv.getId() == null || inv.getId().equals("")){
				inv.setId(UUID.randomUUID().toString());
			}
			// Without a uid nothing is written, and the method returns 0.
			if(inv.getUid() !=null && !inv.getUid().equals("")){
				// isTableExists guards the raw UPDATE so that it does not run against a table that
				// is not there.
				if( deliveryDao.isTableExists() ){
					// Clears last_use on this user's rows; the new row then gets 1 and sorts first.
					deliveryDao.updateRaw("update deliveryaddressinfo set last_use=0 where uid=?", inv.getUid());
				}
				inv.setLast_use(1);
				count = deliveryDao.create(inv);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public int removeDeliveryAddressInfo(DeliveryAddressInfo inv) {
		int count = 0;
		try {
			// delete matches on the id field and returns 0 when no row has that id.
			count = deliveryDao.delete(inv);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public int updateDeliveryAddressInfo(DeliveryAddressInfo inv) {
		int count = 0;
		try {
			// Clears the flag on every row of inv's user. inv keeps the last_use it carries, so the
			// caller sets 1 to make it the latest.
			if( deliveryDao.isTableExists() ){
				deliveryDao.updateRaw("update deliveryaddressinfo set last_use=0 where uid=?", inv.getUid());
			}
			// update rewrites the row whose id matches inv's id. An id with no row updates nothing
			// and returns 0, but the flag reset above has already run by then.
			count = deliveryDao.update(inv);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	/**
	 * 获取当前用户书架信息。
	 * @param uid 用户id
	 */
	public List<Bookshelf> queryAllBook(String uid){
		List<Bookshelf> list = null;
		try {
			QueryBuilder <Bookshelf, String > queryBuilder = bookshelfDao.queryBuilder();
			// No ordering is applied, so books come back in whatever order the database yields.
			list = queryBuilder.where().eq("uid", uid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public Bookshelf isExistsBook(String uid,String bid){
		Bookshelf bookshelf = null;
		try {
			QueryBuilder <Bookshelf, String > queryBuilder = bookshelfDao.queryBuilder();
			// Returns the first row matching both uid and bid, or null when none matches or the
			// query fails.
			bookshelf =queryBuilder.where().eq("uid", uid).and().eq("bid", bid).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bookshelf;

		
	}
	public int addBookToBookshelf(Bookshelf bs){
		int count = 0;
		try {
			// Follows the same id and uid rules as addDeliveryAddressInfo. There is no duplicate
			// check here; isExistsBook looks up an existing uid and bid pair.
			if( bs.getId() ==null || bs.getId().equals("")){
				bs.setId(UUID.randomUUID().toString());
			}
			if( bs.getUid() !=null && !bs.getUid().equals("") ){
					count = bookshelfDao.create(bs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	
	}
	
	public int removeBookToBookshelf(Bookshelf bs) {
		int count = 0;
		try {
			// Deletes by id and returns the number of rows affected; updateBookToBookshelf
			// likewise updates by id.
			count = bookshelfDao.delete(bs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public int updateBookToBookshelf(Bookshelf bs) {
		int count = 0;
		try {
			count = bookshelfDao.update(bs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
}
