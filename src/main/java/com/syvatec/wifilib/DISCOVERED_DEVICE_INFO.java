/*
 * Plain record of one discovered device, holding alias, IP, model and a used flag, as passed to
 * DiscoverListener callbacks. Setters store their arguments unchecked, and each field stays null
 * or false until it is set.
 */
package com.syvatec.wifilib;

public class DISCOVERED_DEVICE_INFO {
	private String alias;
	private String ip;
	private String model;
	private boolean used;
	
	//================SET=========================
	public void SetAlias(String alias)
	{
		this.alias=alias;
	}
	public void SetIp(String ip)
	{
		this.ip=ip;
	}
	public void SetModel(String model)
	{
		this.model=model;
	}
	public void SetUsed(boolean setused)
	{
		this.used=setused;
	}
	
	//================GET=========================
	public boolean GetUsed()
	{
		return this.used;
	}
	public String GetModel()
	{
		return this.model;
	}
	public String GetIp()
	{
		return this.ip;
	}
	public String GetAlias()
	{
		return this.alias;
	}
	@Override  
    public String toString() {  
        return "";  
    }  
}
