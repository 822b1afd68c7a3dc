package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.fenlatec.rice.volume.master.lite.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ExceptionsHelper {
	
	Context context;
	
	public ExceptionsHelper(Context c){
		context = c;
	}
	
	/**
	 * Maps group _ID to title. Returns an empty or partial map if the query fails. The TITLE ASC
	 * order is not kept, because HashMap has no ordering.
	 */
	public Map<String,String> getGroupsTitle(){
		final Map<String,String> map = new HashMap<String,String>();
		try{
			String[] GROUP_PROJECTION = new String[] {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE,
				 };
			
			Cursor cursor;
			cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
			        GROUP_PROJECTION,
			        null,
			        null,
			        ContactsContract.Groups.TITLE + " ASC");
			// loop through all the groups
	        while (cursor.moveToNext()) {
	        	map.put(cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID)), cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)));
	        }
	        cursor.close();
	    } catch (Exception e){
    		Util.log("ServiceHelper getGroupsTitle: " + e);
    	}
		return map;
	}
	
	/**
	 * Matches when a member's number and the incoming number contain each other, so a stored
	 * number with or without a country code still matches, e.g. "15551234567" contains
	 * "5551234567". Members without a number are skipped. Returns false when no group is set or
	 * the lookup fails.
	 */
	public boolean isPhoneInGroup(ExceptionsObject sc, String phoneNumber){
		boolean result = false;
		try{
			if(sc._groupID != null && sc._groupID.length() > 0){
				ArrayList<String> phoneList = getGroupPhoneList(sc._groupID);
			    for(String phone : phoneList)
			    	if(Util.validString(phone) && (phone.contains(phoneNumber) || phoneNumber.contains(phone)))
			    		result = true;
		    }
		}catch (Exception e){
    		Util.log("ServiceHelper isPhoneInGroup: " + e);
    	}
		return result;
	}
	
	private ArrayList<String>getGroupPhoneList(String groupID){
		ArrayList<String> phoneList = new ArrayList<String>();
		try{
			//Query the Contact Content Provider to get Contact ID and has Phone Number field
			final String where = ContactsContract.Data.DATA1 + "=?" + 
			" AND " + ContactsContract.Data.MIMETYPE +
			"='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
	        final String[] projection = new String[] { 
				ContactsContract.Data.HAS_PHONE_NUMBER,
				ContactsContract.Data.CONTACT_ID 
			};
	        final Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,where, new String[] { groupID }, null);
	        if(c != null){
	            if(c.moveToFirst()){
		            do{
		                // use the contact id to fetch the contact's phone number
		                final String strHasPhoneNumber = c.getString(0);
		                final String contactId = c.getString(1);
		                // Adds one entry per member contact, which is "" for a contact with no
		                // phone number.
		                phoneList.add(getPhone(strHasPhoneNumber,contactId));
		            }while(c.moveToNext());
		        }
		        c.close();
		    }
	    } catch (Exception e) {
	    	Util.log("ServiceHelper getGroupPhoneList: " + e);
	    }
        return phoneList;
	}
	
	/**
	 * Returns the contact's first phone number with every non-digit removed, e.g. "+1 (555)
	 * 123-4567" becomes "15551234567". Returns "" when hasPhone is not "1" or no number is found.
	 */
	private String getPhone(String hasPhone, String contactID){
		ArrayList<String> phoneList = new ArrayList<String>();
		String phone = "";
		try{
			if(hasPhone.equals("1")){
				//You know it has a number so now query it like this
				Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
		                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[] { contactID }, null);
				while (phones.moveToNext()){
		            String ph = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^\\d]", "");
		            phoneList.add(ph);
		        }
				phones.close();
				
			}
			if(phoneList.size() > 0)
				phone = phoneList.get(0);
		} catch (Exception e){
    		Util.log("ServiceHelper getPhone: " + e);
    	}
		return phone;
	}
	
	/**
	 * True only if today's weekday flag is set; no other day matters.
	 */
	public boolean checkDaysOkay(ExceptionsObject sc){
		boolean result = false;
		final Calendar calendar = Calendar.getInstance();
		final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (Calendar.MONDAY == dayOfWeek)
			result = sc._dayMon;
		else if (Calendar.TUESDAY == dayOfWeek)
			result = sc._dayTue;
		else if (Calendar.WEDNESDAY == dayOfWeek)
			result = sc._dayWed;
		else if (Calendar.THURSDAY == dayOfWeek)
			result = sc._dayThu;
		else if (Calendar.FRIDAY == dayOfWeek)
			result = sc._dayFri;
		else if (Calendar.SATURDAY == dayOfWeek)
			result = sc._daySat;
		else if (Calendar.SUNDAY == dayOfWeek)
			result = sc._daySun;
		return result;
	}
	
	/**
	 * An incomplete window counts as always allowed, while a parse error is logged and returns
	 * false.
	 */
	public boolean checkTimeOkay(ExceptionsObject sc){
		boolean result = false;
		// check time switch is on
		if(sc._startHour != null && sc._startMinute != null && sc._endHour != null && sc._endMinute != null 
				&& sc._startHour.length() >= 1 && sc._startMinute.length() >= 1 && sc._endHour.length() >= 1 && sc._endMinute.length() >= 1){
			try{
				final Calendar ct = Calendar.getInstance(); // current time
				Calendar st = Calendar.getInstance();
				st.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sc._startHour));
				st.set(Calendar.MINUTE, Integer.parseInt(sc._startMinute));
				st.set(Calendar.SECOND, 0);
				Calendar et = Calendar.getInstance();
				et.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sc._endHour));
				et.set(Calendar.MINUTE, Integer.parseInt(sc._endMinute));
				et.set(Calendar.SECOND, 0);
				
				// Handles overnight windows: for 22:00 to 06:00 the end moves to 06:00 the next
				// day, so the end falls after the start; after midnight the start moves back a day.
				if(et.before(st)){
					if(ct.before(et))
						st.add(Calendar.DAY_OF_YEAR, -1);
					else
						et.add(Calendar.DAY_OF_YEAR, 1);
				}
				
				// if current time is after start, and before end, set to true
				if(ct.after(st) && ct.before(et)){
					result = true;			
				}
			} catch(Exception e){
				Util.log("ServiceHelper: checkTimeOkay " + e);
			}
		} else result = true;
		return result;
	}
}
