/*
 * Callbacks a shop picker uses to read the other end's name and store its pick.
 */
package com.calnolor.jpmall.fragment;

import com.calnolor.jpmall.StoreObj;

public interface NavigateTableDelegate
{
	public String getStartName();
	public String getDestinationName();
	public void setStart(StoreObj store);
	public void setDestination(StoreObj store);
}
