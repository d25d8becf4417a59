/*
 * A serializable record of one shop id, readable only through its getter.
 */
package com.dornezo.yuege.entity;

import java.io.Serializable;

// 扫码发起拼包时带入的门店
public class BarcodePinbaoEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shop_id;

	public String getShop_id() {
		return shop_id;
	}
}
