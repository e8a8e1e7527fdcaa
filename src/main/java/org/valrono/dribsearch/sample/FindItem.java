/*
 * Plain holder of one result's type, icon, description, link, name, size, count.
 */
package org.valrono.dribsearch.sample;

public class FindItem {
    public int type;
    public int icon;
    public String descript;
    public String link;
    public String name;
    public String size;
    public String count;
}
