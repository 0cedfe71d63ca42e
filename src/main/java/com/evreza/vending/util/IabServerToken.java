/*
 * Holds one sellable item from the server: product id, price, title, order id, account and
 * currency code, each a plain String that stays null until its setter runs. IabServerHelper hands
 * lists of these to its listener, so any getter may return null for a field that was never set.
 */
package com.evreza.vending.util;

public class IabServerToken
{
	String m_ProductID = null;
	String m_Price = null;
	String m_Title = null;
	String m_OrderID = null;
	String m_Account = null;
	String m_CurrencyCode = null;
	
	public IabServerToken()
	{
		
	}
	
	public void SetProductID(String _ProductID)
	{
		m_ProductID = _ProductID;
	}
	
	public void SetPrice(String _Price)
	{
		m_Price = _Price;
	}
	
	public void SetTitle(String _Title)
	{
		m_Title = _Title;
	}
	
	public void SetOrderID(String _OrderID)
	{
		m_OrderID = _OrderID;
	}
	
	public void SetAccount(String _Account)
	{
		m_Account = _Account;
	}
	
	public void SetCurrencyCode(String _CurrencyCode)
	{
		m_CurrencyCode = _CurrencyCode;
	}
	
	public String GetProductID()
	{
		return m_ProductID;
	}
	
	public String GetPrice()
	{
		return m_Price;
	}
	
	public String GetTitle()
	{
		return m_Title;
	}
	
	public String GetOrderID()
	{
		return m_OrderID;
	}
	
	public String GetAccount()
	{
		return m_Account;
	}
	
	public String GetCurrencyCode()
	{
		return m_CurrencyCode;
	}
}
