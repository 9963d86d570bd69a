/*
 * Carries one clerk and this month's figures as public fields so that FeiHeBaseAdapter can read
 * them by reflection. The constructor fills all seven fields, and the getters and setters wrap
 * those same fields.
 */
package com.example.panpass.entity;

/**
 * 店员及其本月业绩。
 */
public class Employee extends FeiHe {

	/** 列表中显示的字段，行布局里有同名 id 的控件 */
	public static String[] filedName = { "RealName", "MobilePhone", "MonthSalesVolume", "MonthExSalesVolume",
			"MonthReturnVolume" };

	/**
	 * Num and EmployeeId are left out of filedName, so neither appears in a list row;
	 * EmployeeActivity shows EmployeeId on its own screen.
	 */
	public String Num;
	public String EmployeeId;
	/**
	 * Renaming a field listed in filedName breaks the list without an error: fieldText finds no
	 * such field and the row shows an empty string.
	 */
	public String RealName;
	public String MobilePhone;
	/**
	 * The volumes are strings and are shown exactly as they are stored.
	 */
	public String MonthSalesVolume;   // 本月销量
	public String MonthExSalesVolume; // 本月新客销量
	public String MonthReturnVolume;  // 本月退货量

	public Employee(String num, String employeeId, String realName, String mobilePhone, String monthSalesVolume,
			String monthExSalesVolume, String monthReturnVolume) {
		Num = num;
		EmployeeId = employeeId;
		RealName = realName;
		MobilePhone = mobilePhone;
		MonthSalesVolume = monthSalesVolume;
		MonthExSalesVolume = monthExSalesVolume;
		MonthReturnVolume = monthReturnVolume;
	}

	public String getNum() { return Num; }
	public void setNum(String num) { Num = num; }
	public String getEmployeeId() { return EmployeeId; }
	public void setEmployeeId(String employeeId) { EmployeeId = employeeId; }
	public String getRealName() { return RealName; }
	public void setRealName(String realName) { RealName = realName; }
	public String getMobilePhone() { return MobilePhone; }
	public void setMobilePhone(String mobilePhone) { MobilePhone = mobilePhone; }
	public String getMonthSalesVolume() { return MonthSalesVolume; }
	public void setMonthSalesVolume(String monthSalesVolume) { MonthSalesVolume = monthSalesVolume; }
	public String getMonthExSalesVolume() { return MonthExSalesVolume; }
	public void setMonthExSalesVolume(String monthExSalesVolume) { MonthExSalesVolume = monthExSalesVolume; }
	public String getMonthReturnVolume() { return MonthReturnVolume; }
	public void setMonthReturnVolume(String monthReturnVolume) { MonthReturnVolume = monthReturnVolume; }
}
