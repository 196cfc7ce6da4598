/*
 * Holds the shared user actions the screen tests are built from. launch starts MainActivity
 * through the launcher intent and makes it the current activity. press, menu and setKey then act
 * on that activity, and every click runs the main looper so the work it posts finishes before the
 * caller checks anything. Dialogs are found as the latest shown dialog, so each action must open
 * its dialog before it is read.
 */
package com.alnotia.encryptit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the main screen: start it from the launcher, pick a menu item, fill in the
 * key dialog.
 */
abstract class ScreenTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The screen the helpers act on; launch sets it, and tests may point it at another screen.
     */
    Activity activity;

    MainActivity launch(Intent extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs the screen through its start-up lifecycle; the caller's extras are added to
        // the launcher intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.putExtras(extras)).setup().get();
        activity = main;
        return main;
    }

    MainActivity launch() {
        return launch(new Intent());
    }

    /**
     * Runs the tasks posted to the main looper, so the effects of a click, selection or dialog
     * button are visible when it returns.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View screen, int button) {
        screen.findViewById(button).performClick();
        idle();
    }

    /** Types the input on the current screen, presses en or de, and returns what genCode shows. */
    String press(int button, String input) {
        ((EditText) activity.findViewById(R.id.text)).setText(input);
        // Clicking through the decor view finds the button anywhere on the screen.
        click(activity.getWindow().getDecorView(), button);
        return ((TextView) activity.findViewById(R.id.genCode)).getText().toString();
    }

    static MaterialDialog latestDialog() {
        // Cast to MaterialDialog: the screens show their dialogs through that library.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(MaterialDialog dialog, DialogAction button) {
        dialog.getActionButton(button).performClick();
        idle();
    }

    MaterialDialog menu(int item) {
        // Assumes the item opens a dialog; otherwise this returns whatever dialog was shown last.
        shadowOf(activity).clickMenuItem(item);
        return latestDialog();
    }

    MaterialDialog setKey(String key, String offset) {
        MaterialDialog dialog = menu(R.id.chKey);
        ((EditText) dialog.getCustomView().findViewById(R.id.input_text)).setText(key);
        ((EditText) dialog.getCustomView().findViewById(R.id.input_offset)).setText(offset);
        press(dialog, DialogAction.POSITIVE);
        // The dialog is returned so callers can compare it with latestDialog to see whether a
        // refusal opened a new one.
        return dialog;
    }
}
