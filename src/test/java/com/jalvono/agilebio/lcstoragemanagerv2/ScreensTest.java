package com.jalvono.agilebio.lcstoragemanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ScreensTest {

    @Test
    public void startShowsTheLookupTabsWithAllCodesFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.navigation);
        assertEquals(4, tabs.getMenu().size());
        assertEquals(R.id.all_barcode, tabs.getSelectedItemId());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmen3);
        assertTrue(shown instanceof Main);
    }
}
