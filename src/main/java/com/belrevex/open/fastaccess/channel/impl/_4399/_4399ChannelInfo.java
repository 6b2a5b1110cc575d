/*
 * Holds the channel settings that _4399ChannelInterfaceImpl parses from the build's JSON extend
 * info with fastjson: splash screen texts, app key, secret key, landscape flag and currency
 * proportion. The getters and setters let the parser fill the fields by name, and the class is
 * Serializable.
 */
package com.belrevex.open.fastaccess.channel.impl._4399;

import java.io.Serializable;

public class _4399ChannelInfo implements Serializable {
	private String splashGameName;
	private String splashCopyrightOwner;
	private String splashLicenseNumber;
	private String splashCompany;
	private String splashSerialNumber;
	/**
	 * Passed as the game key to OperateCenterConfig when the SDK is initialized.
	 */
	private String appKey;

	private String secrectKey;
	/**
	 * When false or absent from the JSON, initSdk configures the SDK for portrait.
	 */
	private boolean landscape = false;
    /**
     * 货币比例
     */
    private int currencyProportion;

	public String getSplashGameName() {
		return splashGameName;
	}
	public void setSplashGameName(String splashGameName) {
		this.splashGameName = splashGameName;
	}
	public String getSplashCopyrightOwner() {
		return splashCopyrightOwner;
	}
	public void setSplashCopyrightOwner(String splashCopyrightOwner) {
		this.splashCopyrightOwner = splashCopyrightOwner;
	}
	public String getSplashLicenseNumber() {
		return splashLicenseNumber;
	}
	public void setSplashLicenseNumber(String splashLicenseNumber) {
		this.splashLicenseNumber = splashLicenseNumber;
	}
	public String getSplashCompany() {
		return splashCompany;
	}
	public void setSplashCompany(String splashCompany) {
		this.splashCompany = splashCompany;
	}
	public String getSplashSerialNumber() {
		return splashSerialNumber;
	}
	public void setSplashSerialNumber(String splashSerialNumber) {
		this.splashSerialNumber = splashSerialNumber;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getSecrectKey() {
		return secrectKey;
	}
	public void setSecrectKey(String secrectKey) {
		this.secrectKey = secrectKey;
	}
	public boolean isLandscape() {
		return landscape;
	}
	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}
    /**
     * Stays 0 when the JSON has no matching field.
     */
    public int getCurrencyProportion() {
        return currencyProportion;
    }
    public void setCurrencyProportion(int currencyProportion) {
        this.currencyProportion = currencyProportion;
    }
}
