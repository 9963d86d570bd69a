/*
 * Holds one new customer as plain strings. It is Serializable so a list row can travel as the
 * "panpass.intent.params1" extra into NewMemberSearchDetailActivity, which shows the name, mobile,
 * first purchase, product and IsEffective values as they are.
 */
package com.example.panpass.entity;

import java.io.Serializable;

/**
 * 一位新客（GetNewMemberList.do 的一项）。
 */
public class NewMember implements Serializable {

	private String FristBuyTime;
	private String MemberId;
	private String MemberMobile;
	private String MemberName;
	private String ProductName;
	private String IsEffective;

	/**
	 * Arguments are stored in the order of the parameter list, so a caller building from a server
	 * row must pass them in that order; no value is checked or converted.
	 */
	public NewMember(String fristBuyTime, String memberId, String memberMobile, String memberName,
			String productName, String isEffective) {
		FristBuyTime = fristBuyTime;
		MemberId = memberId;
		MemberMobile = memberMobile;
		MemberName = memberName;
		ProductName = productName;
		IsEffective = isEffective;
	}

	public String getFristBuyTime() { return FristBuyTime; }
	public void setFristBuyTime(String fristBuyTime) { FristBuyTime = fristBuyTime; }
	public String getMemberId() { return MemberId; }
	public void setMemberId(String memberId) { MemberId = memberId; }
	public String getMemberMobile() { return MemberMobile; }
	public void setMemberMobile(String memberMobile) { MemberMobile = memberMobile; }
	public String getMemberName() { return MemberName; }
	public void setMemberName(String memberName) { MemberName = memberName; }
	public String getProductName() { return ProductName; }
	public void setProductName(String productName) { ProductName = productName; }
	public String getIsEffective() { return IsEffective; }
	public void setIsEffective(String isEffective) { IsEffective = isEffective; }
}
