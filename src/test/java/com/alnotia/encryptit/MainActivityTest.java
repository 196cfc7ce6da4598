package com.alnotia.encryptit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The main screen's jobs, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void opensWithToolbarSetsButtonsAndUpdateNotesOnce() {
        MainActivity activity = launch();
        assertEquals(context.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        Spinner spinner = activity.findViewById(R.id.spinner);
        String[] sets = new String[spinner.getCount()];
        for (int i = 0; i < sets.length; i++) {
            sets[i] = (String) spinner.getItemAtPosition(i);
        }
        assertEquals(Arrays.asList(context.getResources().getStringArray(R.array.CodesList)), Arrays.asList(sets));
        for (int id : new int[]{R.id.en, R.id.de, R.id.copyall}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(context.getString(R.string.update_title), update.getTitleView().getText().toString());

        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
