/*
 * Builds a flat list of CityEntity records from an XML tree whose root is "address", walking it
 * depth-first. Each element gets the next id from a counter starting at 1, its "name" attribute,
 * and a parent id. That parent id is 0 for any "province" element and otherwise the id of the
 * enclosing element. The counter and list are instance fields, so a second parse on the same
 * object continues the numbering and appends.
 */
package com.pelmevo.yiqidu.Initialization;

import android.content.Context;

import com.pelmevo.yiqidu.Util.UtilMethod;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class Initialization {
	private CityEntity city = null;
	private ArrayList<CityEntity> cityList = new ArrayList<CityEntity>();
	
	/**
	 * Next id to hand out; advanced once per element and never reset.
	 */
	private int indexCityId = 1; 
	
	public ArrayList<CityEntity> initCityDB(InputStream fileInputStream){
		Element rootElement = UtilMethod.readXml(fileInputStream);
		if (rootElement != null) {
			String name = rootElement.getName();
			// A root with any other name leaves the list unchanged.
			if ("address".equals(name)) {
				// 父
				readChildElement(rootElement, 0);
			}
		}
		
		return cityList;
	}
	
	/** 递归加载数据 */
	public void readChildElement(Element pElement, int pId) {
		List<Element> childrenList = pElement.getChildren();

		for (int k = 0; k < childrenList.size(); k++) {
			// model
			city = new CityEntity();
			// name
			city.setCityName(childrenList.get(k).getAttributeValue("name"));

			// parentid
			if ("province".equals(childrenList.get(k).getName())) {
				city.setParentid(0);
			} else {
				city.setParentid(pId);
			}

			// idex
			city.setId(indexCityId);
			cityList.add(city);
			indexCityId++;

			// Recurses with this element's id so its children point back to it; e.g. province A
			// gets id 1 and parent 0, and its first city gets id 2 and parent 1.
			readChildElement(childrenList.get(k), city.getId());
		}
	}

	public ArrayList<CityEntity> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<CityEntity> cityList) {
		this.cityList = cityList;
	}
	
	public ArrayList<CityEntity> readAreaList(Context context) {
		try {
			InputStream fis = context.getResources().getAssets()
					.open("area_list.xml");
			if (fis != null) {
				// A fresh instance parses the asset, so ids start at 1 and its list replaces this
				// one's; if the asset cannot be opened, the stack trace is printed and the current
				// list is returned.
				Initialization init = new Initialization();
				cityList = init.initCityDB(fis);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cityList;
	}
}
