/*
 * Holds one satellite's values (type tag, number, elevation, azimuth and signal-to-noise ratio) as
 * plain strings. The getters and setters do no validation or conversion, so a field can be empty
 * or null, as with the missing SNR in the test's expected "GP 14 22 228 ".
 */
package com.norsanor;

/**
 * 卫星信息
 */
public class SatInfo {
	// 卫星类型(BD:北斗,GP:GPS,NO:其它)
	private String satType;
	// 卫星编号
	private String satNo;
	// 俯仰角
	private String elevation;
	// 方位角
	private String azimuth;
	// 信噪比
	private String snr;

	public String getSatType() {
		return satType;
	}

	public void setSatType(String satType) {
		this.satType = satType;
	}

	public String getSatNo() {
		return satNo;
	}

	public void setSatNo(String satNo) {
		this.satNo = satNo;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

	public String getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(String azimuth) {
		this.azimuth = azimuth;
	}

	public String getSnr() {
		return snr;
	}

	public void setSnr(String snr) {
		this.snr = snr;
	}
}
