/*
 * Converts Account lists to and from a JSON array string, each account being an object with the
 * keys account, pwd, userid and addtime. stringToList reads exactly the keys listToString writes,
 * so the two must change together.
 */
package com.ellelix.zcgamesdk.plugin.util;

import com.ellelix.zcgamesdk.plugin.model.Account;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountParse {

	public static String listToString(ArrayList<Account> mList) {
		JSONArray jsa = new JSONArray();

		try {
			int size = mList.size();
			if(size > 0){
				for (int i=0 ; i<size ; i++) {
					JSONObject jso = new JSONObject();
					jso.put("account", mList.get(i).getAccount());
					jso.put("pwd", mList.get(i).getPwd());
					jso.put("userid", mList.get(i).getUserid());
					jso.put("addtime", mList.get(i).getAddtime());
					jsa.put(jso);
				}
			}
		} catch (JSONException e) {
			// A JSONException ends the loop, and the array keeps only the entries added before it.
			e.printStackTrace();
		}

		return jsa.toString();
	}

	public static ArrayList<Account> stringToList(String json) {
		ArrayList<Account> mList = new ArrayList<Account>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();
			if(size > 0){
				for(int i=0 ; i<size ; i++){
					JSONObject obj = jsonArray.getJSONObject(i);
					// getString throws when a key is missing. For a two-entry array whose second
					// object lacks addtime, the result holds just the first account. Invalid JSON
					// gives an empty list.
					Account account = new Account(obj.getString("account"),obj.getString("pwd"),obj.getString("userid"));
					account.setAddtime(obj.getString("addtime"));
					mList.add(account);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;
	}
}
