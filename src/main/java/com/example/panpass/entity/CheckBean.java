/*
 * Serializable holder for one stock-check line, so it can be passed in an intent or bundle. All
 * four quantities are kept as strings, so any arithmetic on them needs parsing first.
 */
package com.example.panpass.entity;

import java.io.Serializable;

/**
 * 盘点结果的一行：某商品的账面数、盘点数和差异。
 */
public class CheckBean implements Serializable {

	private String CheckedQty;
	private String DiffCount;
	private String GoodsName;
	private String StockQty;

	public String getCheckedQty() { return CheckedQty; }
	public void setCheckedQty(String checkedQty) { CheckedQty = checkedQty; }
	public String getDiffCount() { return DiffCount; }
	public void setDiffCount(String diffCount) { DiffCount = diffCount; }
	public String getGoodsName() { return GoodsName; }
	public void setGoodsName(String goodsName) { GoodsName = goodsName; }
	public String getStockQty() { return StockQty; }
	public void setStockQty(String stockQty) { StockQty = stockQty; }
}
