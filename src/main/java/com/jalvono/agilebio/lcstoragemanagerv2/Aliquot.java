package com.jalvono.agilebio.lcstoragemanagerv2;

/**
 * Looks up a tube by its aliquot barcode, the way General does for the general barcode.
 */
public class Aliquot extends General {

    public Aliquot() {
        type = "aliquotBarcode";
        endpoint = "/webservice/index.php?v=2&action=tube_sorter&aliquot_barcode=";
        fragment = "aliquot";
    }
}
