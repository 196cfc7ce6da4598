/*
 * Exercises the main and share screens from the user's side: buttons, the key dialog, the
 * symbol-set spinner and its dialog, the clipboard, the snackbar and the menu links. ScreenTest
 * starts the screens and fills in the fields. Dialogs are then read back through the latest shown
 * dialog, and settings through toasts, field errors, the spinner position and the saved
 * preferences.
 */
package com.alnotia.encryptit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The main screen's jobs, started as the launcher or a share starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {

    /**
     * Spinner index of the own-set entry; the spinner_position test shows the my_character_set
     * name selecting it.
     */
    private static final int OWN_SET = 3;

    private static String shown(TextView view) {
        return view.getText().toString();
    }

    /**
     * Selecting the own-set entry opens a dialog; the looper must run before that dialog can be
     * fetched.
     */
    private MaterialDialog ownSet(MainActivity main) {
        main.spinner.setSelection(OWN_SET);
        idle();
        MaterialDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void acceptSet(MaterialDialog dialog, String set) {
        ((EditText) dialog.getCustomView().findViewById(R.id.input_text)).setText(set);
        press(dialog, DialogAction.POSITIVE);
    }

    @Test
    public void opensWithToolbarSetsButtonsAndUpdateNotesOnce() {
        MainActivity main = launch();
        assertEquals(MainActivity.class.getName(), main.getIntent().getComponent().getClassName());
        assertEquals(context.getString(R.string.app_name), shown((TextView) main.findViewById(R.id.toolbar_title)));
        Spinner spinner = main.findViewById(R.id.spinner);
        String[] sets = new String[spinner.getCount()];
        for (int i = 0; i < sets.length; i++) {
            sets[i] = (String) spinner.getItemAtPosition(i);
        }
        assertEquals(Arrays.asList(context.getResources().getStringArray(R.array.CodesList)), Arrays.asList(sets));
        for (int id : new int[]{R.id.en, R.id.de, R.id.copyall}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // On a first launch the latest dialog is the update note.
        MaterialDialog update = latestDialog();
        assertTrue(update.isShowing());
        assertEquals(context.getString(R.string.update_title), shown(update.getTitleView()));

        launch();
        // After a second launch only one dialog has ever been shown, so the update note is not
        // shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void encryptsWithKeyOffsetAndSetThenDecryptsBack() {
        MainActivity main = launch();
        setKey("secret key", "42");
        // Entry 2 gives codes made only of lowercase letters.
        main.spinner.setSelection(2);
        idle();
        String code = press(R.id.en, "Привет, world\n1");
        assertTrue(code.matches("[a-z]+"));
        // Encrypting clears the input field.
        assertEquals("", shown(main.text));
        assertEquals("Привет, world\n1", press(R.id.de, code));
    }

    @Test
    public void emptyInputMarksTheFieldAndNoKeyOpensTheKeyDialog() {
        MainActivity main = launch();
        click(main.genCode.getRootView(), R.id.en);
        // Empty input marks the layout with an error that depends on the button pressed.
        assertEquals(context.getString(R.string.error_input_text), main.textLayout.getError().toString());
        click(main.genCode.getRootView(), R.id.de);
        assertEquals(context.getString(R.string.error_input_code), main.textLayout.getError().toString());

        // With text but no key set, either button opens the key dialog, which has an offset field,
        // and leaves genCode empty.
        for (int button : new int[]{R.id.en, R.id.de}) {
            MaterialDialog before = latestDialog();
            main.text.setText("text");
            click(main.genCode.getRootView(), button);
            assertNotSame(before, latestDialog());
            assertTrue(latestDialog().getCustomView().findViewById(R.id.input_offset) != null);
            assertEquals("", shown(main.genCode));
        }
    }

    @Test
    public void keyDialogRefusesEmptyKeyEmptyOffsetAndBadOffsetThenAccepts() {
        MainActivity main = launch();
        // Each row holds a key, an offset and the name of the expected toast; 7000000000 is beyond
        // int.
        String[][] refused = {{"", "5", "no_input_key"}, {"k", "", "no_input_offset"}, {"k", "7000000000", "error_offset"}};
        for (String[] entry : refused) {
            MaterialDialog dialog = setKey(entry[0], entry[1]);
            assertEquals(context.getString(context.getResources().getIdentifier(entry[2], "string", context.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            // A refused entry reopens the key dialog as a new dialog instance.
            assertNotSame(dialog, latestDialog());
            assertTrue(latestDialog().isShowing());
        }
        // After every refusal the offset is still the default 0.
        assertEquals(0, MainActivity.core.getOffset());

        MaterialDialog accepted = setKey("k2", "9");
        // An accepted entry opens no further dialog.
        assertSame(accepted, latestDialog());
        assertEquals(9, MainActivity.core.getOffset());
        MaterialDialog again = menu(R.id.chKey);
        // Reopening the key dialog fills it with the saved key and offset.
        assertEquals("k2", shown((TextView) again.getCustomView().findViewById(R.id.input_text)));
        assertEquals("9", shown((TextView) again.getCustomView().findViewById(R.id.input_offset)));
    }

    @Test
    public void ownSetIsUsedSavedAndRestored() {
        MainActivity main = launch();
        setKey("k", "1");
        MaterialDialog dialog = ownSet(main);
        ((CheckBox) dialog.getCustomView().findViewById(R.id.save)).setChecked(true);
        acceptSet(dialog, "xyz!");
        assertTrue(press(R.id.en, "abc").matches("[xyz!]+"));
        SharedPreferences data = context.getSharedPreferences(MainActivity.PREF, 0);
        assertEquals("xyz!", data.getString("symbol_set", null));
        assertTrue(data.getBoolean("save_codes", false));

        MainActivity next = launch();
        MaterialDialog restored = ownSet(next);
        // A new launch fills the own-set dialog with the saved set.
        assertEquals("xyz!", shown((TextView) restored.getCustomView().findViewById(R.id.input_text)));

        restored.getCustomView().findViewById(R.id.random).performClick();
        String random = shown((TextView) restored.getCustomView().findViewById(R.id.input_text));
        // The random button fills in between 30 and 99 symbols, and codes then use only those
        // symbols.
        assertTrue(random.length() >= 30 && random.length() <= 99);
        press(restored, DialogAction.POSITIVE);
        setKey("k", "1");
        String code = press(R.id.en, "random set");
        for (char c : code.toCharArray()) {
            assertTrue(random.indexOf(c) >= 0);
        }
        assertEquals("random set", press(R.id.de, code));
    }

    @Test
    public void refusedSetsAndCancelGoBackToTheFirstEntry() {
        MainActivity main = launch();
        // "abc" passes setCodes, since it has three distinct symbols, yet the screen refuses it
        // with its own error_input_data. "abca" is refused by the core check, with
        // error_input_data_core.
        acceptSet(ownSet(main), "abc");
        assertEquals(context.getString(R.string.error_input_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.spinner.getSelectedItemPosition());
        acceptSet(ownSet(main), "abca");
        assertEquals(context.getString(R.string.error_input_data_core), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.spinner.getSelectedItemPosition());
        // A refusal or a cancel before any set has been accepted puts the spinner back on entry 0.
        press(ownSet(main), DialogAction.NEGATIVE);
        assertEquals(0, main.spinner.getSelectedItemPosition());

        acceptSet(ownSet(main), "wxyz");
        main.spinner.setSelection(0);
        idle();
        press(ownSet(main), DialogAction.NEGATIVE);
        // Once a set has been accepted, a cancel leaves the own-set entry selected.
        assertEquals(OWN_SET, main.spinner.getSelectedItemPosition());
    }

    @Test
    public void copiesTheResultOrSaysThereIsNone() {
        MainActivity main = launch();
        click(main.genCode.getRootView(), R.id.copyall);
        // With nothing in genCode, copying only shows a toast.
        assertEquals(context.getString(R.string.error_no_text_to_copy), ShadowToast.getTextOfLatestToast());

        setKey("k", "0");
        String code = press(R.id.en, "copy me");
        click(main.genCode.getRootView(), R.id.copyall);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void snackbarSharesTheResult() {
        MainActivity main = launch();
        setKey("k", "0");
        String code = press(R.id.en, "share me");
        // The snackbar action starts a chooser that wraps an ACTION_SEND carrying the code.
        click(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_action);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(code, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoFaqAndDonateOpenTheirLinksAndDialogs() {
        MainActivity main = launch();
        press(menu(R.id.info), DialogAction.POSITIVE);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Info's positive button opens an https link, and Donate's positive button opens the same
        // link.
        assertEquals("https", link.getData().getScheme());

        press(menu(R.id.info), DialogAction.NEUTRAL);
        assertEquals(context.getString(R.string.faq), shown(latestDialog().getTitleView()));

        MaterialDialog donate = menu(R.id.donate);
        assertEquals(context.getString(R.string.donate), shown(donate.getTitleView()));
        press(donate, DialogAction.POSITIVE);
        Uri donateLink = shadowOf(main).getNextStartedActivity().getData();
        assertEquals(link.getData(), donateLink);
    }

    @Test
    public void sharedTextIsEncryptedOnTheShareScreen() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        // The share intent for plain text resolves to IntentManager, which shows the shared text
        // as input.
        assertEquals(IntentManager.class.getName(),
                context.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
        IntentManager shared = Robolectric.buildActivity(IntentManager.class, share).setup().get();
        activity = shared;
        assertEquals("shared words", shown(shared.text));
        setKey("k", "3");
        click(shared.genCode.getRootView(), R.id.en);
        String code = shown(shared.genCode);
        // The share screen uses the default set: digits and '/'.
        assertTrue(code.matches("[0-9/]+"));
        assertEquals("shared words", press(R.id.de, code));
    }

    @Test
    public void spinnerPositionExtraSelectsItsEntryWithoutTheSetDialog() {
        // The extra names a spinner entry by its shown text, not by its index.
        Intent extras = new Intent().putExtra("spinner_position", context.getString(R.string.my_character_set));
        MainActivity main = launch(extras);
        idle();
        assertEquals(OWN_SET, main.spinner.getSelectedItemPosition());
        // The latest dialog has no custom view, so the set dialog did not open.
        assertNull(latestDialog().getCustomView());

        MainActivity unknown = launch(new Intent().putExtra("spinner_position", "no such set"));
        // An unknown name falls back to entry 0.
        assertEquals(0, unknown.spinner.getSelectedItemPosition());
    }
}
