/*
 * Maps an integer model id to a Class object through one switch. The id -1 gives String, 0 gives
 * Object, each id from 1 through 51 gives one class from this package, and any other id gives
 * null. The method keeps no state, so every instance returns the same class for the same id.
 */
package com.dorritor.global.models.gen;

public class JniHelper {
	/**
	 * Callers must handle a null result. For example, getClass(23) returns GetItemInfo.class, but
	 * getClass(52) and getClass(-2) both return null. Because the parameter is an int, this method
	 * overloads Object.getClass() rather than overriding it, so calling getClass() with no
	 * argument still returns JniHelper.class.
	 */
	public Class<?> getClass(int model_id) {
		Class<?> c;
		switch (model_id) {
		// The ids -1 and 0 select general Java types rather than classes from this package: String
		// for -1 and the root Object class for 0.
		case -1: c = java.lang.String.class; break;
		case 0: c = java.lang.Object.class; break;
		// Ids 1 to 51 run without gaps, and each one names a different class, so a class maps back
		// to a single id. Renumbering an entry changes, for every caller, the class returned for
		// that id.
		case 1: c = com.dorritor.global.models.gen.LinkData.class; break;
		case 2: c = com.dorritor.global.models.gen.InitApp.class; break;
		case 3: c = com.dorritor.global.models.gen.Login.class; break;
		case 4: c = com.dorritor.global.models.gen.GetSessionId.class; break;
		case 5: c = com.dorritor.global.models.gen.Start.class; break;
		case 6: c = com.dorritor.global.models.gen.UpdateDeviceInfo.class; break;
		case 7: c = com.dorritor.global.models.gen.InsertUserInfo.class; break;
		case 8: c = com.dorritor.global.models.gen.UpdateUserInfo.class; break;
		case 9: c = com.dorritor.global.models.gen.GetUserInfo.class; break;
		case 10: c = com.dorritor.global.models.gen.IconItem.class; break;
		case 11: c = com.dorritor.global.models.gen.GetIconInfo.class; break;
		case 12: c = com.dorritor.global.models.gen.BannerData.class; break;
		case 13: c = com.dorritor.global.models.gen.GetBannerInfo.class; break;
		case 14: c = com.dorritor.global.models.gen.LayoutItem.class; break;
		case 15: c = com.dorritor.global.models.gen.LayoutRow.class; break;
		case 16: c = com.dorritor.global.models.gen.GetLayoutInfo.class; break;
		case 17: c = com.dorritor.global.models.gen.CouponItem.class; break;
		case 18: c = com.dorritor.global.models.gen.GetCoupon.class; break;
		case 19: c = com.dorritor.global.models.gen.GetCouponCode.class; break;
		case 20: c = com.dorritor.global.models.gen.InputCouponCode.class; break;
		case 21: c = com.dorritor.global.models.gen.UseCoupon.class; break;
		case 22: c = com.dorritor.global.models.gen.UsedCouponItem.class; break;
		case 23: c = com.dorritor.global.models.gen.GetItemInfo.class; break;
		case 24: c = com.dorritor.global.models.gen.GetQrInfo.class; break;
		case 25: c = com.dorritor.global.models.gen.StoreItem.class; break;
		case 26: c = com.dorritor.global.models.gen.InsertFavoriteStore.class; break;
		case 27: c = com.dorritor.global.models.gen.DeleteFavoriteStore.class; break;
		case 28: c = com.dorritor.global.models.gen.InsertTestDevice.class; break;
		case 29: c = com.dorritor.global.models.gen.ImageSize.class; break;
		case 30: c = com.dorritor.global.models.gen.ZoomData.class; break;
		case 31: c = com.dorritor.global.models.gen.ChirashiItem.class; break;
		case 32: c = com.dorritor.global.models.gen.GetChirashiForSpApp.class; break;
		case 33: c = com.dorritor.global.models.gen.News.class; break;
		case 34: c = com.dorritor.global.models.gen.StoreNews.class; break;
		case 35: c = com.dorritor.global.models.gen.GetStoreNewsList.class; break;
		case 36: c = com.dorritor.global.models.gen.GetStoreNewsByNewsID.class; break;
		case 37: c = com.dorritor.global.models.gen.GetUniqloNewsList.class; break;
		case 38: c = com.dorritor.global.models.gen.GetENewsLetter.class; break;
		case 39: c = com.dorritor.global.models.gen.StoreMasterItem.class; break;
		case 40: c = com.dorritor.global.models.gen.PushDeviceLog.class; break;
		case 41: c = com.dorritor.global.models.gen.PrefectureItem.class; break;
		// The three AR marker classes sit at 42, 43 and 44 in inner-to-outer order. First comes
		// the schema, then the item that holds schema arrays, then the info that holds item
		// arrays.
		case 42: c = com.dorritor.global.models.gen.ARMarkerInfoItemSchema.class; break;
		case 43: c = com.dorritor.global.models.gen.ARMarkerInfoItem.class; break;
		case 44: c = com.dorritor.global.models.gen.ARMarkerInfo.class; break;
		case 45: c = com.dorritor.global.models.gen.UpdateEcInfo.class; break;
		case 46: c = com.dorritor.global.models.gen.FavoriteStoreNewsItem.class; break;
		case 47: c = com.dorritor.global.models.gen.GetFavoriteStore.class; break;
		case 48: c = com.dorritor.global.models.gen.GetFavoriteStoreNews.class; break;
		case 49: c = com.dorritor.global.models.gen.GetItemInfoByProductId.class; break;
		case 50: c = com.dorritor.global.models.gen.CountryItem.class; break;
		case 51: c = com.dorritor.global.models.gen.GetCountryInfo.class; break;
		// Any id below -1 or above 51 falls through to here, so c is null.
		default: c = null; break;
		}
		return c;
	}
}
