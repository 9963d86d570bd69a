/*
 * Result of one uploaded sales order. It is Serializable so a List of these can pass as the
 * "CheckBean" extra to UpLoadSalSucActivity, which builds one text row per item.
 */
package com.example.panpass.entity;

import java.io.Serializable;

/**
 * 一张上传成功的销售单的结果。
 */
public class UpLoadGoods implements Serializable {

	private String GoodsName;
	private String Count;
	/**
	 * UpLoadSalSucActivity shows ErrMsg only when this flag is true and ErrMsg is non-empty; with
	 * the default false, a message set on its own never reaches the screen.
	 */
	private boolean HasErrorCode;
	private String Date;
	private String ErrMsg;
	private String ExchangeId;
	private String ExchangeName;
	private String StoreName;

	public String getGoodsName() { return GoodsName; }
	public void setGoodsName(String goodsName) { GoodsName = goodsName; }
	public String getCount() { return Count; }
	public void setCount(String count) { Count = count; }
	public boolean getHasErrorCode() { return HasErrorCode; }
	public void setHasErrorCode(boolean hasErrorCode) { HasErrorCode = hasErrorCode; }
	public String getDate() { return Date; }
	public void setDate(String date) { Date = date; }
	public String getErrMsg() { return ErrMsg; }
	public void setErrMsg(String errMsg) { ErrMsg = errMsg; }
	public String getExchangeId() { return ExchangeId; }
	public void setExchangeId(String exchangeId) { ExchangeId = exchangeId; }
	public String getExchangeName() { return ExchangeName; }
	public void setExchangeName(String exchangeName) { ExchangeName = exchangeName; }
	public String getStoreName() { return StoreName; }
	public void setStoreName(String storeName) { StoreName = storeName; }
}
