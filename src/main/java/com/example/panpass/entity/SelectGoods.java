/*
 * One document row in the query lists. It is a FeiHe so SearchDetailActivity can hand it to
 * FeiHeBaseAdapter, and filedName lists the public fields that the row layouts show.
 */
package com.example.panpass.entity;

/**
 * 一张单据（进货单、退货单、销售单）。
 */
public class SelectGoods extends FeiHe {

	/** 列表中显示的字段，行布局里有同名 id 的控件 */
	public static String[] filedName = { "ExchangeId", "ErrMsg", "Date", "StoreName", "ExchangeName", "Count" };

	/**
	 * These fields stay public and are named exactly as the strings in filedName and the row
	 * layout ids, so renaming one means changing filedName and those ids with it.
	 */
	public String ExchangeId;   // 单号 (StockId)
	public String ErrMsg;       // "有异常码" 或 ""
	public String Date;         // 单据日期 (StockDate)
	public String StoreName;    // 门店
	public String ExchangeName; // 经办人 (Creator)
	public String Count;        // 数量

	/**
	 * Parameters follow the order of filedName, so a caller parsing a server row must pass 单号,
	 * 异常提示, 日期, 门店, 经办人 and 数量 in that order.
	 */
	public SelectGoods(String exchangeId, String errMsg, String date, String storeName, String exchangeName,
			String count) {
		ExchangeId = exchangeId;
		ErrMsg = errMsg;
		Date = date;
		StoreName = storeName;
		ExchangeName = exchangeName;
		Count = count;
	}

	public String getExchangeId() { return ExchangeId; }
	public void setExchangeId(String exchangeId) { ExchangeId = exchangeId; }
	public String getErrMsg() { return ErrMsg; }
	public void setErrMsg(String errMsg) { ErrMsg = errMsg; }
	public String getDate() { return Date; }
	public void setDate(String date) { Date = date; }
	public String getStoreName() { return StoreName; }
	public void setStoreName(String storeName) { StoreName = storeName; }
	public String getExchangeName() { return ExchangeName; }
	public void setExchangeName(String exchangeName) { ExchangeName = exchangeName; }
	public String getCount() { return Count; }
	public void setCount(String count) { Count = count; }
}
