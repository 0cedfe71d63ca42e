/*
 * Holds Play SKU details and owned purchases in hash maps keyed by SKU, so a second entry with the
 * same SKU replaces the first. The billing flow fills it, then uses HavePurchaseItem,
 * getPurchase(int) and RemovePurchase to settle owned purchases one at a time. The index-based
 * calls work on a new list of the map's values, whose order is the hash map's and not the order of
 * purchase.
 */
package com.evreza.vending.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory 
{
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Map<String, String> mSignedDataMap = new HashMap<String, String>();
    Map<String, String> mSignatureMap = new HashMap<String, String>();
    
    public Inventory() 
    {
    }

    public SkuDetails getSkuDetails(String sku) 
    {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) 
    {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) 
    {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) 
    {
        return mSkuMap.containsKey(sku);
    }

    public void erasePurchase(String sku) 
    {
    	if (mPurchaseMap.containsKey(sku)) { mPurchaseMap.remove(sku); }
    }
    
    public void eraseSkuDetail(String sku) 
    {
    	if (mSkuMap.containsKey(sku)) { mSkuMap.remove(sku); }
    }    

    /** Returns a list of all owned product IDs. */
    List<String> getAllOwnedSkus() 
    {
        // Returns a copy, so changing the list does not touch the map.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /** Returns a list of all owned product IDs of a given type */
    List<String> getAllOwnedSkus(String itemType) 
    {
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) 
        {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /** Returns a list of all purchases. */
    public List<Purchase> getAllPurchases() 
    {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d)
    {
        mSkuMap.put(d.getSku(), d);
    }    
    
    void addPurchase(Purchase p) 
    {
        mPurchaseMap.put(p.getSku(), p);
    }

    boolean HavePurchaseItem()
    {
    	return mPurchaseMap.size() > 0;
    }
    
    void RemovePurchase()
    {
    	// Removes entry 0 of getAllPurchases, which is the one getPurchase(0) returns while the
    	// map is unchanged. An empty inventory throws IndexOutOfBoundsException, so
    	// onConsumeFinished checks HavePurchaseItem first.
    	erasePurchase(this.getAllPurchases().get(0).getSku());
    }
    
    Purchase getPurchase(int index)
    {
    	// Each call builds a new list, and the index follows the map's current value order.
    	return this.getAllPurchases().get(index);
    }    
}
