/*
 * Holds a name together with a status, which starts as ACTIVE.
 */
package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

public  class Item
{
    public String name;
    public Status status;

    public Item(String name)
    {
        this.name = name;
        this.status = Status.ACTIVE;
    }

    public enum Status { ACTIVE, CHECKED, DELETED }
}
