package com.example.panpass.entity;

import java.io.Serializable;

/**
 * 列表条目的公共父类（进货/退货/销售单、店员、库存）。
 * 子类用与服务器字段同名的 public 字段保存数据，并在 filedName 中列出要显示的字段，
 * FeiHeBaseAdapter 按这些名字把字段值写到行布局中同名 id 的控件上。
 */
public abstract class FeiHe implements Serializable {
}
