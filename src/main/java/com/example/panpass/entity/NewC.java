/*
 * Holds the new-customer form in private string fields, each null until its setter runs, with
 * plain getters and setters. It is Serializable, so a filled form can be passed between screens.
 * It does not extend FeiHe, so FeiHeBaseAdapter cannot list it, and its private fields could not
 * be reached through getField in any case.
 */
package com.example.panpass.entity;

import java.io.Serializable;

/**
 * 开新客表单。
 */
public class NewC implements Serializable {

	private String Beizhu;        // 备注
	private String Baby_num;      // 出生证编号
	private String Mama_id;       // 妈妈身份证
	private String Name;
	private String Mobile;
	private String Mobile2;
	private String Newcgender;    // "1"/"2"
	private String Relationship;
	private String Baby_name;
	private String Baby_gender;   // "1"/"2"/null
	private String Baby_birthday;
	private String EDD;           // 预产期
	private String Newc_addr;
	private String Newc_email;
	/**
	 * Create_time is a plain string like the other fields, and nothing here formats or checks it.
	 */
	private String Create_time;

	public String getBeizhu() { return Beizhu; }
	public void setBeizhu(String beizhu) { Beizhu = beizhu; }
	public String getBaby_num() { return Baby_num; }
	public void setBaby_num(String baby_num) { Baby_num = baby_num; }
	public String getMama_id() { return Mama_id; }
	public void setMama_id(String mama_id) { Mama_id = mama_id; }
	public String getName() { return Name; }
	public void setName(String name) { Name = name; }
	public String getMobile() { return Mobile; }
	public void setMobile(String mobile) { Mobile = mobile; }
	public String getMobile2() { return Mobile2; }
	public void setMobile2(String mobile2) { Mobile2 = mobile2; }
	public String getNewcgender() { return Newcgender; }
	public void setNewcgender(String newcgender) { Newcgender = newcgender; }
	public String getRelationship() { return Relationship; }
	public void setRelationship(String relationship) { Relationship = relationship; }
	public String getBaby_name() { return Baby_name; }
	public void setBaby_name(String baby_name) { Baby_name = baby_name; }
	public String getBaby_gender() { return Baby_gender; }
	public void setBaby_gender(String baby_gender) { Baby_gender = baby_gender; }
	public String getBaby_birthday() { return Baby_birthday; }
	public void setBaby_birthday(String baby_birthday) { Baby_birthday = baby_birthday; }
	public String getEDD() { return EDD; }
	public void setEDD(String eDD) { EDD = eDD; }
	public String getNewc_addr() { return Newc_addr; }
	public void setNewc_addr(String newc_addr) { Newc_addr = newc_addr; }
	public String getNewc_email() { return Newc_email; }
	public void setNewc_email(String newc_email) { Newc_email = newc_email; }
	public String getCreate_time() { return Create_time; }
	public void setCreate_time(String create_time) { Create_time = create_time; }
}
