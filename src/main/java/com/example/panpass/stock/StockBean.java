/*
 * Holds one stock item from the server, with filedName naming the fields the list displays; the
 * getters and setters read and write the same public fields.
 */
package com.example.panpass.stock;

import com.example.panpass.entity.FeiHe;

/**
 * 一种商品在本店的库存（StockList.do 的一项）。
 */
public class StockBean extends FeiHe {

	/** 列表中显示的字段，codlist 布局里有同名 id 的控件 */
	public static String[] filedName = { "GoodsName", "TotalNow" };

	public String GoodsId;
	public String GoodsName;
	/**
	 * Kept as text and shown as received, with no numeric parsing here.
	 */
	public String TotalNow;       // 当前库存
	/**
	 * Drives the red colouring and the warning label in StockAdapter.
	 */
	public boolean IsStockAlarm;  // 库存预警

	/**
	 * Sets all four fields as given, with no check for null.
	 */
	public StockBean(String goodsId, String goodsName, String totalNow, boolean isStockAlarm) {
		GoodsId = goodsId;
		GoodsName = goodsName;
		TotalNow = totalNow;
		IsStockAlarm = isStockAlarm;
	}

	public String getGoodsId() { return GoodsId; }
	public void setGoodsId(String goodsId) { GoodsId = goodsId; }
	public String getGoodsName() { return GoodsName; }
	public void setGoodsName(String goodsName) { GoodsName = goodsName; }
	public String getTotalNow() { return TotalNow; }
	public void setTotalNow(String totalNow) { TotalNow = totalNow; }
	public boolean getIsStockAlarm() { return IsStockAlarm; }
	public void setIsStockAlarm(boolean isStockAlarm) { IsStockAlarm = isStockAlarm; }
}
