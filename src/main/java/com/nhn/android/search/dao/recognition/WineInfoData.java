/*
 * Holds one wine's scan result as a TableData record whose @DataElement names match the column
 * names read by WineHistoryDao, such as k_title and vintage_int. Most fields are strings,
 * including numeric-looking ones like score and degree; vintage_int and price_int are ints and
 * scan_date is a millisecond timestamp.
 */
package com.nhn.android.search.dao.recognition;

import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.db.TableData;

public class WineInfoData extends TableData {
	
	@DataElement(name = "id")
	public String id;

	@DataElement(name = "did")
	public String did;

	@DataElement(name = "outlink_url")
	public String outlink_url;
	
	@DataElement(name = "cp_logo_url")
	public String cp_logo_url;
	
	@DataElement(name = "image_url")
	public String image_url;

	@DataElement(name = "thumbnail_url")
	public String thumbnail_url;

	/**
	 * Defaults to the creation time in milliseconds, which is the value deleteByScanDates matches
	 * on.
	 */
	@DataElement(name = "scan_date")
	public long scan_date = System.currentTimeMillis();
	
    // category
	@DataElement(name = "k_title")
	public String k_title;

	@DataElement(name = "e_title")
	public String e_title;
	
	@DataElement(name = "type_title")
	public String type_title;
	
	@DataElement(name = "use_title")
	public String use_title;
	
	@DataElement(name = "sugar_title")
	public String sugar_title;
	
	@DataElement(name = "nation_title")
	public String nation_title;
	
	@DataElement(name = "area_title")
	public String area_title;
	
	@DataElement(name = "producer_title")
	public String producer_title;
	
	@DataElement(name = "amount_title")
	public String amount_title;
	
	@DataElement(name = "vintage_int")
	public int vintage_int;
	
	@DataElement(name = "price_int")
	public int price_int;
	
	@DataElement(name = "breed_l")
	public String breed_l;
	
	@DataElement(name = "degree")
	public String degree;
	
	@DataElement(name = "alchol")
	public String alchol;
	
	@DataElement(name = "food_list")
	public String food_list;
	
	@DataElement(name = "score")
	public String score;
	
	@DataElement(name = "importer")
	public String importer;
	
	@DataElement(name = "taste_list")
	public String taste_list;
	
	public int _id;
}
