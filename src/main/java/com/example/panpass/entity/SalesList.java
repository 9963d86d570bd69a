/*
 * Plain holder for three baby-related form values kept as strings; nothing is parsed or checked,
 * so whatever format the caller puts in comes back out unchanged.
 */
package com.example.panpass.entity;

/**
 * 销售单表单中宝宝的生日、预产期和性别。
 */
public class SalesList {

	private String Baby_birthday;
	private String EDD;
	private String Baby_gender;

	public String getBaby_birthday() { return Baby_birthday; }
	public void setBaby_birthday(String baby_birthday) { Baby_birthday = baby_birthday; }
	public String getEDD() { return EDD; }
	public void setEDD(String eDD) { EDD = eDD; }
	public String getBaby_gender() { return Baby_gender; }
	public void setBaby_gender(String baby_gender) { Baby_gender = baby_gender; }
}
