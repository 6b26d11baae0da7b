/*
 * Formats a store's weekday and weekend opening hours into one string, using a format supplied by
 * the caller.
 */
package com.dorritor.global.modules.store_locator;

import com.dorritor.global.models.gen.StoreMasterItem;

public class StoreLocatorUtils {
	/**
	 * Cuts from the last colon onward and drops one leading zero, so "09:00:00" gives "9:00" and
	 * "10:30:00" gives "10:30". Null, empty or colon-free input gives "".
	 */
	private static String getServiceTimeForDisplay(String str) {
		if (str != null && str.length() > 0) {
			int index = str.lastIndexOf(':');
			if (index != -1) {
				if (str.length() >= 1 && str.charAt(0) == '0') {
					return str.substring(1, index);
				} else {
					return str.substring(0, index);
				}
			}
		}
		
		return "";
	}
	
	public static String getServiceTime(String weeksFormat, StoreMasterItem dataSource) {
		
		// weeksFormat receives four strings in this order: weekday open, weekday close, weekend
		// open, weekend close.
		String serviceTime = String.format(weeksFormat, 
				getServiceTimeForDisplay(dataSource.getWdOpenAt()),
				getServiceTimeForDisplay( dataSource.getWdCloseAt()),
				getServiceTimeForDisplay(dataSource.getWeOpenAt()),
				getServiceTimeForDisplay(dataSource.getWeCloseAt()));
		
		return serviceTime;
	}
}
