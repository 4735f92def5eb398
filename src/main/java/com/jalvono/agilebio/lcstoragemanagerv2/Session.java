/*
 * Typed getters and setters over the app's default SharedPreferences, each bound to one fixed key,
 * so instances built on any context of the app read the same values. Every setter writes with
 * apply(), which updates the in-memory copy at once and saves to disk in the background. Unset
 * values read as "" for strings, 0 for ints and true for auto mode. The 0 default of
 * getOrientation equals VERTICAL.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Session {
    private SharedPreferences prefs;

    /**
     * Orientation values. They are mutable statics, so an assignment anywhere changes them for the
     * whole process.
     */
    public static int VERTICAL = 0; public static int HORIZONTAL = 1;

    public Session(Context cntx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
    }

    public void setI(String I){
        prefs.edit().putString("i", I).apply();
    }

    public String getI(){
        return prefs.getString("i", "");
    }


    public void setJ(String j){
        prefs.edit().putString("j", j).apply();
    }

    public void setPosJ(int j){
        prefs.edit().putInt("jpos", j).apply();
    }

    public void setPosI(int i){
        prefs.edit().putInt("ipos", i).apply();
    }

    public String getJ(){
        return prefs.getString("j", "");
    }

    public int getPosI(){
        return prefs.getInt("ipos", 0);
    }

    public int getPosJ(){
        return prefs.getInt("jpos", 0);
    }

    public int getInit(){
        return prefs.getInt("init", 0);
    }

    public void setInit(int init){
        prefs.edit().putInt("init", init).apply();
    }

    public int getDim1(){
        return prefs.getInt("dim1", 0);
    }

    public void setDim1(int dim1){
        prefs.edit().putInt("dim1", dim1).apply();
    }

    public int getOrientation(){
        return prefs.getInt("orientation", 0);
    }

    public void setOrientation(int orientation){
        prefs.edit().putInt("orientation", orientation).apply();
    }


    public int getDim2(){
        return prefs.getInt("dim2", 0);
    }

    public void setDim2(int dim2){
        prefs.edit().putInt("dim2", dim2).apply();
    }

    public void setBarcode(String barcode){
        // The barcode is stored under the key "session", which getBarcode reads back.
        prefs.edit().putString("session", barcode).apply();
    }

    public void setModeAuto(Boolean isAuto){
        prefs.edit().putBoolean("auto", isAuto).apply();
    }

    public Boolean isModeAuto(){
        // Defaults to true, so auto mode is on until setModeAuto(false) is called.
        return prefs.getBoolean("auto", true);
    }

    public String getBarcode(){
        return prefs.getString("session", "");
    }

}
