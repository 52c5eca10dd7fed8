package com.eltaria;

public class Config 
{
	/**
	 * 是否显示广告
	 */
	private String showad;
	
	public String getShowad()
	{
		return this.showad;
	}
	
	public void setShowad(String showad)
	{
		this.showad = showad;
	}
}
