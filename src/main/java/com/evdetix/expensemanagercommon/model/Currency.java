/*
 * Keeps one shared, static list of currencies and a map from each code to its name, and both are
 * rebuilt whenever load runs. load sets up AddonManager, reads the list through
 * ExchangeRate.loadCurrencies and then builds the map from that list. save and delete write
 * through CurrencyDao and then call load, so the static list and map always follow the stored
 * data. Before the first load, getCurrencies and getCodeToName return null, getActiveCurrencies
 * returns an empty list, and containsCode and isCodeActive return false.
 */
package com.evdetix.expensemanagercommon.model;

import android.content.Context;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.database.CurrencyDao;
import com.evdetix.expensemanagercommon.f.AddonManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Currency extends BaseEntity{
	private static final long serialVersionUID = 8703385892765005315L;
	private String name;
	private String code;
	private String country;
	private boolean active;
	private static ArrayList<Currency> currencies;
	private static HashMap<String, String> codeToName;
		
	public Currency(long id, String code, String name, String country, boolean active) {
		this(code, name, country, active);
        this.id = id;
	}
	
	public Currency(String code, String name, String country, boolean active) {
		this.code = code;
		this.name = name;
		this.country = country;
		this.active = active;
	}
	
	public static void load(Context context){
		// The steps run in a fixed order: set up the addon config, replace the list, then rebuild
		// the map, so the map matches the new list.
		AddonManager.getInstance().setup(context, context.getString(AppResources.StringIds.addon_config));
		currencies = ExchangeRate.loadCurrencies(context);
		buildCodeMap();
	}
	
	public static HashMap<String, String> getCodeToName() {
		return codeToName;
	}
	
	public static ArrayList<Currency> getCurrencies(){
		return currencies;
	}
	
	/**
	 * Builds a new list on each call, so callers can change it without touching the shared list.
	 */
	public static ArrayList<Currency> getActiveCurrencies(){
		ArrayList<Currency> activeCurrencies = new ArrayList<Currency>();
		if(currencies != null){
			for(Currency currency: currencies){
				if(currency.isActive()){
					activeCurrencies.add(currency);
				}
			}			
		}
		
		return activeCurrencies;
	}
	
	private static void buildCodeMap(){
		// A fresh map replaces the old one instead of clearing it, so a caller still holding the
		// previous map keeps its old contents; with duplicate codes the later entry's name wins.
		codeToName = new HashMap<String, String>();
		for(Currency currency : currencies){
			codeToName.put(currency.getCode(), currency.getName());
		}
	}
		
	/**
	 * Matches codes exactly, because HashMap keys are case-sensitive, while isCodeActive ignores
	 * case.
	 */
	public static boolean containsCode(String key){
		boolean result = false;
		if(codeToName != null){
			result = codeToName.containsKey(key);
		}
		return result;
	}

	public static boolean isCodeActive(String code){
		for(Currency currency : getActiveCurrencies()){
			if(currency.code.equalsIgnoreCase(code))
				return true;
		}
		return false;
	}
	
	/**
	 * For example, country "Japan" and name "Yen" give "Japan - Yen"; getLabel adds the code:
	 * "Japan (JPY) - Yen".
	 */
	public String getDisplayName() {
		return country+" - "+name;
	}
	
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public boolean isActive() {
		return active;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Only code, country and name are hashed, the same fields equals compares, so id and the
	 * active flag never change equality.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Currency other = (Currency) obj;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		if (country == null) {
			if (other.country != null)
				return false;
		} else if (!country.equals(other.country))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	public String toString(){
		return getLabel();
	}

	public String getLabel() {
		return country+" ("+code+") - "+name;
	}

	/**
	 * Reloads the whole cache after the delete, so lists and the code map stop showing this
	 * currency.
	 */
	public void delete(Context context) {
		CurrencyDao.getInstance().delete(this,context);
		load(context);
	}

	/**
	 * As with delete, the reload makes the saved values appear in the static list and map.
	 */
	public void save(Context context) {
		CurrencyDao.getInstance().save(this,context);
		load(context);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
