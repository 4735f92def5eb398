package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

public class BarcodeObject
{
    private String barcodes;
    private String positionI;
    private String positionJ;


    public BarcodeObject(String barcodes, String positionI, String positionJ)
    {
        this.barcodes=barcodes;
        this.positionI=positionI;
        this.positionJ=positionJ;
    }

    /**
     * Leaves all three fields null until the setters run; getAllRows fills each field this way for
     * every row it reads.
     */
    public BarcodeObject()
    {

    }

    public String getBarcodes()
    {
        return barcodes;
    }

    public String getI()
    {
        return positionI;
    }

    public String getJ()
    {
        return positionJ;
    }

    public void setBarcodes(String barcodes)
    {
        this.barcodes=barcodes;
    }

    public void setI(String positionI)
    {
        this.positionI=positionI;
    }

    public void setJ(String positionJ)
    {
        this.positionJ=positionJ;
    }
}
