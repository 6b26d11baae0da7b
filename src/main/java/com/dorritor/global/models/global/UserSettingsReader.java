/*
 * Declares a read-only subset of the settings model's getters, so code holding this type can query
 * stored values but cannot obtain an Editor or stage changes. Several getters the model offers,
 * such as the session ID and init-state reads, are left out of it.
 */
package com.dorritor.global.models.global;

import com.dorritor.global.modules.chirashi.ChirashiModel;

public interface UserSettingsReader {
	public long getDeviceId();
	public String getUserId();
	public String getDisplayUserId();
	public String getDeviceInfoHash();
	public boolean isUniqloNewsNew();
	public int getUniqloNewsNewLastNewsId();
	public boolean isChirashiNew();
	public boolean isCouponNew();
	public String getZipCode();
	public String getBirthday();
	public int getSex();
	public String getCountry();
	public float getLatitude();
	public float getLongitude();
	public boolean isUserRegistrationFinished();
	public boolean isTutorialSeen();
	public boolean isBarcodeTutorialSeen();
	public long getLastChirashiId(ChirashiModel.ChirashiType type);
	public String getEcMemberId();
	public long getChirashiUpdateTimestamp(ChirashiModel.ChirashiType type);
	public String getMyStoreNewsData();
	public int getLogIndex();
	public boolean isManualUpdateDialogDisplayed();
	public long getManualUpdateLastChecked();
	public int getManualUpdateLastCheckedVersionCode();
}
