/*
 * Groups Menber objects under one Context label. The constructor sets the label and starts an
 * empty list; addMenber appends to it, and the count and index lookups read that same list.
 */
package com.bramero.vwechat.ui.address.model;

import com.bramero.vwechat.NotProguard;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class dataobj {
    private String Context;
    List<Menber> menberItems;
    public dataobj(String strcontext)
    {
        menberItems = null;
        Context=strcontext;
        // Replaces the null set just above, so the list is never null once construction finishes.
        menberItems = new ArrayList<Menber>();
    }
    public int getMenberCount() {
        return menberItems.size();
    }
    public void addMenber(Menber menber) {
        menberItems.add(menber);
    }
    /**
     * List.get throws IndexOutOfBoundsException for any index outside 0 to getMenberCount() - 1.
     */
    public Menber getMenberobj(int index) {
        return menberItems.get(index);
    }
    /**
     * Returns the internal list itself, so items a caller adds or removes change getMenberCount as
     * well.
     */
    public List<Menber> getMenberItems() {
        return menberItems;
    }
    public String getContext() {
        return Context;
    }

    public void setContext(String context) {
        Context = context;
    }
}
