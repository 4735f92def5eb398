/*
 * Stores scanned barcodes and their rack positions in a local SQLite table and exports them to a
 * CSV file in the public Documents folder. addRow inserts one row and records in a flag whether
 * the insert worked, and next returns that flag. getAllRows reads every row back, sorted by
 * position, as BarcodeObject instances. deleteRow removes one row by barcode and deleteAll removes
 * every row. The export reads the table directly and writes through a FileWriter field that
 * exportDB opens and writeCsvData uses.
 */
package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import de.siegmar.fastcsv.writer.CsvWriter;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "rackdatabase";
    private static final String TABLE_RACK = "rack_tubescan_v3";
    private static final String KEY_I= "position_i";
    private static final String KEY_J = "position_j";
    private static final String KEY_BARCODE = "barcode";
    /**
     * Result of the most recent addRow; it starts as true and next returns it.
     */
    private boolean ok=true;
    Context context;

    public DBHandler(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
        ok=true;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // The barcode is the primary key, and each I,J pair may appear only once. SQLite treats
        // NULLs in a UNIQUE constraint as distinct, so any number of barcodes with no position can
        // be stored.
        String CREATE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RACK + " ("
                + KEY_BARCODE + " VARCHAR  PRIMARY KEY NOT NULL,"
                + KEY_I + " VARCHAR," + KEY_J
                + " VARCHAR,"
                + " CONSTRAINT key_unique UNIQUE (position_i, position_j))";

        sqLiteDatabase.execSQL(CREATE_DATA_TABLE);
        Log.e(TABLE_RACK,CREATE_DATA_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop older table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_RACK);

        // Create tables again
        onCreate(sqLiteDatabase);
    }

    public void addRow(BarcodeObject object)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.e("barcode",object.getBarcodes());
        Log.e("position_i",object.getI());
        Log.e("position_j",object.getJ());

        values.put(KEY_BARCODE,object.getBarcodes());
        // "  -  " in both positions means the barcode has no rack position
        if(object.getI().equals("  -  ")&&object.getJ().equals("  -  ") )
        {
            // Position columns are left out of the insert here, so the row stores NULL for both.
            Log.e("NULL_positions","");


        }
        else
        {
            values.put(KEY_I,object.getI());
            values.put(KEY_J,object.getJ());

        }
        // Inserting Row
        try
        {
            // insertOrThrow throws when the barcode or the I,J pair is already present, which
            // sends control to the catch block and sets the flag to false.
            db.insertOrThrow(TABLE_RACK, null, values);
            Toasty.info(context, "Barcode added!", Toast.LENGTH_SHORT, true).show();
            ok=true;
        }
        catch (Exception e)
        {
            ok=false;
            Toasty.error(context, "Barcode or position already exists!", Toast.LENGTH_SHORT, true).show();
        }
        db.close();
    }

    public List<BarcodeObject> getAllRows()
    {
        List<BarcodeObject> rowList= new ArrayList<>();
        BarcodeObject barcodeObject;
        SQLiteDatabase db=this.getWritableDatabase();
        // Creates the table if it does not exist, so reading works even when the database was
        // opened without onCreate having made the table.
        String CREATE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RACK + " ("
                + KEY_BARCODE + " VARCHAR  PRIMARY KEY NOT NULL,"
                + KEY_I + " VARCHAR," + KEY_J
                + " VARCHAR,  CONSTRAINT key_unique UNIQUE (position_i, position_j))";
        db.execSQL(CREATE_DATA_TABLE);
        Cursor cursor;
        // Both columns are VARCHAR, so they sort as text and rows with NULL positions come first;
        // for example, "10" sorts before "2".
        String query="SELECT * FROM "+TABLE_RACK +" ORDER BY "+ KEY_I+" ASC,"+KEY_J+" ASC";
        cursor=db.rawQuery(query,null);

        if (cursor.moveToFirst()) {
            do {
                barcodeObject = new BarcodeObject();

                // A row with no position gives null from getString. Logging a null message throws,
                // so the catch branch stores empty strings for both positions.
                try
                {
                    Log.i("CUROSORBARCODE",cursor.getString(0));
                    Log.i("CUROSORI",cursor.getString(1));
                    Log.i("CUROSORJ",cursor.getString(2));
                    barcodeObject.setBarcodes(cursor.getString(0));
                    barcodeObject.setI(cursor.getString(1));
                    barcodeObject.setJ(cursor.getString(2));
                }
                catch (Exception e)
                {
                    barcodeObject.setBarcodes(cursor.getString(0));
                    barcodeObject.setI("");
                    barcodeObject.setJ("");

                }



                rowList.add(barcodeObject);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return rowList;
    }
    public void deleteRow(BarcodeObject barcodeObject)
    {
        SQLiteDatabase db=this.getWritableDatabase();

        // Matches on the barcode alone, which is the primary key, so at most one row is removed.
        db.delete(TABLE_RACK,KEY_BARCODE +" = ?",new String[]{String.valueOf(barcodeObject.getBarcodes())});
        db.close();
    }

    public void deleteAll()
    {
        SQLiteDatabase db=this.getWritableDatabase();

        db.execSQL("DELETE  FROM "+TABLE_RACK);
    }

    /**
     * Opened in exportDB and used by writeCsvData, so writeCsvData needs exportDB to have created
     * it first.
     */
    FileWriter writer;



    void exportDB() {
        // The directory name is empty, so the file goes straight into the Documents folder. Any
        // earlier export file is deleted and then recreated.
        File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        String dirName = "";
        File exportDir = new File(sd, dirName);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        String csvname = "TubeScan-list.csv";

        File file = new File(exportDir, csvname);
        if (file.exists()) {
            file.delete();
        }

        Log.e("csvname", String.valueOf(file));
        try {
            // The export runs only on API level M or above and only once storage permission is
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = getPermissions();
                if (!hasPermissions(context, permissions)) {
                    // This only asks for the permissions and writes nothing, so exportDB has to be
                    // called again after they are granted. The context must be an Activity;
                    // otherwise the cast throws and the outer catch logs it.
                    ActivityCompat.requestPermissions((Activity) context, permissions, 112);
                } else {

                    CsvWriter csvWriter = new CsvWriter();
                    try {
                        file.createNewFile();
                        SQLiteDatabase db = this.getWritableDatabase();
                        Cursor curCSV = db.rawQuery("SELECT * FROM " + TABLE_RACK, null);
                        List<String[]> data = new ArrayList<String[]>();
                        data.add(new String[]{"BARCODE", "POSITION"});

                        String barcode = "";
                        String positionI = "";
                        String positionJ = "";
                        writer = new FileWriter(file);
                        while (curCSV.moveToNext()) {
                            try {
                                // Whitespace is removed from both positions, which are then
                                // joined; for example, I "A " and J " 1" give "A1". A NULL
                                // position throws here, and both positions become empty.
                                positionI = curCSV.getString(1).replaceAll("\\s+", "");
                                positionJ = curCSV.getString(2).replaceAll("\\s+", "");

                            }
                            catch (Exception e) {
                                positionI = "";
                                positionJ = "";
                            }


                            try {
                                barcode = curCSV.getString(0);
                            } catch (Exception e) {
                                barcode = "";
                            }
                            // Writes one line per row, in the form "barcode,A1".
                            writeCsvData(barcode, positionI + positionJ);
                            data.add(new String[]{curCSV.getString(0), positionI + positionJ});

                        }
                        curCSV.close();

                        writer.flush();
                        writer.close();
                    } catch (Exception sqlEx) {
                        Log.e("EXEPTIONCSV", sqlEx.toString());
                    }


                }

            }

        } catch (Exception sqlEx) {
            Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
        }
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        // Returns true below API level M, or when the context or the permission list is null,
        // without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private String[] getPermissions() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return permissions;
    }
    public boolean next()
    {

        return ok;
    }

    private void writeCsvData(String barcode, String position) throws IOException {

        // Values are written as they are with no quoting, so a comma inside a barcode would add an
        // extra column.
        writer.write(barcode + "," + position + "\n");

    }
}
