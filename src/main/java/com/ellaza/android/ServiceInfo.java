/*
 * Plain holder for a service record: string fields that all start as empty strings, plus a
 * two-dimensional tariff table, each reached through a getter and setter pair. Setters store
 * whatever is passed, including null, and getters return it unchanged, so once null has been set
 * the caller must handle it.
 */
package com.ellaza.android;

public class ServiceInfo {
	private String id = "";
	private String name = "";
	private String serviceType = "";
	private String phoneNum = "";
	private String introduction = "";
	private String rates = "";
	private String competence = "";
	private String competenceType = "";
	private String type = "";
	private String sendPosition = "";
	private String getPosition = "";

	/**
	 * Unlike the string fields, the tariff table has no default and stays null until setTariffRate
	 * is called.
	 */
	private String[][] tariffRate;

	public void setId(String _id) {
		id = _id;
	}

	public String getId() {
		return id;
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getName() {
		return name;
	}

	public void setServiceType(String _serviceType) {
		serviceType = _serviceType;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setCompetence(String _competence) {
		competence = _competence;
	}

	public String getCompetence() {
		return competence;
	}

	public void setCompetenceType(String _competenceType) {
		competenceType = _competenceType;
	}

	public String getCompetenceType() {
		return competenceType;
	}

	public void setPhoneNum(String _phoneNum) {
		phoneNum = _phoneNum;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setIntroduction(String _introduction) {
		introduction = _introduction;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setRates(String _rates) {
		rates = _rates;
	}

	public String getRates() {
		return rates;
	}

	public void setTariffRate(String[][] _tariffRate) {
		// The array is stored by reference: later changes the caller makes to it show through
		// getTariffRate, which returns this same array.
		tariffRate = _tariffRate;
	}

	public String[][] getTariffRate() {
		return tariffRate;
	}

	public void setType(String _type) {
		type = _type;
	}

	public String getType() {
		return type;
	}

	public void setSendPosition(String _sendPosition) {
		sendPosition = _sendPosition;
	}

	public String getSendPosition() {
		return sendPosition;
	}

	public void setGetPosition(String _getPosition) {
		getPosition = _getPosition;
	}

	public String getGetPosition() {
		return getPosition;
	}
}
