/*
 * Runs the screen that turns typed or shared text into code and back. It fills the input from a
 * shared plain-text intent and lets the user pick a character set from a spinner or enter a custom
 * one. It asks for a key and offset before any conversion. generate and decrypt load the chosen
 * set into the shared core, run it with the shared key, show the result and offer a share action,
 * while copyAll puts the result on the clipboard. userCol, key and core are static fields of
 * MainActivity that onCreate resets and the dialogs rewrite, with userCol holding "n" while no
 * custom set is active and key null until one is entered.
 */
package com.alnotia.encryptit;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.security.SecureRandom;
import java.util.Random;

import static com.alnotia.encryptit.MainActivity.core;
import static com.alnotia.encryptit.MainActivity.key;
import static com.alnotia.encryptit.MainActivity.userCol;

public class IntentManager extends AppCompatActivity {


    /**
     * Spinner entries loaded from resources; apart from the custom-set entry, the text of the
     * selected entry is itself used as the character set.
     */
    String[] codeList;
    // userCol, key and core are MainActivity's, which the floating windows read.
    protected static String transportLine = "";

    protected static String pos_spinner = "";
    /**
     * True while a selection made from the launching intent is pending, so the spinner listener
     * skips the custom-set dialog once; the listener sets it back to false after every selection.
     */
    boolean trans = false;
    Button encryptButton;
    Button decryptButton;
    Typeface font;
    TextView genCode;
    TextInputLayout textLayout;
    TextInputEditText text;
    Spinner spinner;
    /**
     * Replaced by a fresh instance each time the service is turned on in services, so this first
     * instance only serves until then.
     */
    ClipboardMaster clipboardMaster = new ClipboardMaster();
    ClipboardManager clipboardManager;
    /**
     * Shared bounce animation for the encrypt button and the random button in the custom-set
     * dialog; decrypt and copyAll build their own local copies.
     */
    Animation animBut;
    public static final String PREF = "data";
    private SharedPreferences settings;
    /**
     * Mirrors the "save_codes" preference and is also changed by the checkbox in the custom-set
     * dialog.
     */
    boolean save_codes;
    boolean adClosed;

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // One typeface loaded from assets is applied to the toolbar, the layout, the spinner rows,
        // every dialog and the snackbar.
        font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        ViewGroup root = findViewById(R.id.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);

        toolbarTitle.setTypeface(font);


        // The title is shown in toolbarTitle with the custom font, so the toolbar's own title is
        // emptied to avoid showing it twice.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        // Walks the whole layout once so every text widget uses the custom font without setting
        // each by hand.
        setFont(root, font);
        text = findViewById(R.id.text);
        genCode = findViewById(R.id.genCode);
        spinner = findViewById(R.id.spinner);

        textLayout = findViewById(R.id.textl);

        encryptButton = findViewById(R.id.en);
        decryptButton = findViewById(R.id.de);


        animBut = AnimationUtils.loadAnimation(this, R.anim.button);
        // Every button animation in this class uses these same interpolator settings.
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animBut.setInterpolator(interpolator);


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with a "text/plain" type fills the input; other actions and types leave
        // it empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                text.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }


        // A new core replaces the shared one each time this screen is created, and the clipboard
        // manager is fetched for copyAll and the clipboard service.
        core = new DCETX();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // A running listener moves to this instance, so a recreated screen does not keep the old.
        if (clipboardMaster.work) clipboardMaster.activity = this;

        adClosed = false;

        // Starts with no custom set ("n") and no key, so the first encrypt or decrypt opens the
        // key dialog instead of running.
        userCol = "n";
        key = null;
        trans = false;


        settings = getSharedPreferences(PREF, MODE_PRIVATE);
        // Stays 0 if the package lookup fails, and then update < versionCode can never hold, so
        // the update dialog is not shown.
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The dialog shows when the stored code is below the current one: on a first run "update"
        // reads 0, so with versionCode 5 it shows; once 5 is stored it stays hidden until the
        // version code rises.
        int update = settings.getInt("update",0);
        if(update<versionCode){
            MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
                    .contentColor(Color.WHITE)
                    .backgroundColor(getResources().getColor(R.color.colorPrimary))
                    .titleColor(Color.WHITE).typeface(font, font);
            bdialog.title(getResources().getString(R.string.update_title));
            bdialog.content(getResources().getString(R.string.update_message));
            bdialog.positiveText(getResources().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });

            MaterialDialog dialog = bdialog.build();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.show();
        }



        save_codes = settings.getBoolean("save_codes", false);


        // The current version code is written right away, independent of how the dialog is closed,
        // so the notice appears once per new version.
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("update", versionCode);
        ed.apply();
        // When saving is on, a stored set is offered to the core; if the core accepts it, it
        // becomes userCol, otherwise the stored value is replaced by the default "1234567890/" and
        // userCol stays "n".
        if (save_codes) {

            if (settings.contains("symbol_set")) {


                char[] testArray = settings.getString("symbol_set", "1234567890/").toCharArray();

                if (core.setCodes(testArray)) {
                    userCol = settings.getString("symbol_set", "1234567890/");
                } else {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("symbol_set", "1234567890/");
                    editor.apply();
                }
            } else {
                // No stored set yet, so the default is written for later runs while userCol stays
                // "n".
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("symbol_set", "1234567890/");
                editor.apply();
            }
        }


        codeList = getResources().getStringArray(R.array.CodesList);


        // The adapter overrides both the closed view and the dropdown rows so each shows in the
        // custom font; the casts require the row layout's root to be a TextView.
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this, R.layout.custom_textview_to_spinner, codeList) {

            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(font);
                return v;
            }

        };
        spinner_adapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);
        spinner.setAdapter(spinner_adapter);

        try {
            // When the intent carries no extras, getExtras returns null and the call throws; the
            // catch below absorbs it and the spinner keeps its first entry.
            String element = getIntent().getExtras().getString("spinner_position");
            if (element != null && !element.equals("")) {
                // getIndex falls back to 0 when no entry matches, so an unknown name selects the
                // first entry.
                spinner.setSelection(getIndex(spinner, element));
                trans = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // The custom-set dialog opens only when the custom entry is chosen by the user,
                // not when it comes from the launching intent (trans true).
                if (spinner != null &&
                        spinner.getSelectedItem().equals(getResources().getString(R.string.my_character_set)) && trans == false) {

                    MaterialDialog.Builder setCol = new MaterialDialog.Builder(IntentManager.this)
                            .contentColor(Color.WHITE)
                            .backgroundColor(getResources().getColor(R.color.colorPrimary))
                            .titleColor(Color.WHITE).typeface(font, font).cancelable(false);

                    LayoutInflater li = getLayoutInflater();
                    // The dialog view is built fresh for each selection, so the fields and
                    // listeners below belong to this dialog only.
                    View dialogView = li.inflate(R.layout.dialog, null);

                    setCol.customView(dialogView, false);

                    final EditText userInput = dialogView.findViewById(R.id.input_text);
                    final TextInputLayout userInputLayout = dialogView.findViewById(R.id.input_textl);

                    final Button randomButton = dialogView.findViewById(R.id.random);
                    final CheckBox saveCheckBox = dialogView.findViewById(R.id.save);
                    // Prefills the current custom set; "n" means none is active and leaves the
                    // field empty.
                    if (userCol != null && !userCol.equals("n")) userInput.setText(userCol);
                    userInput.setTypeface(font);
                    userInputLayout.setTypeface(font);
                    randomButton.setTypeface(font);
                    saveCheckBox.setTypeface(font);

                    randomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.startAnimation(animBut);
                            Random random = new SecureRandom();
                            // nextInt(70) gives 0..69, so the generated set has 30 to 99
                            // characters.
                            int length = random.nextInt(70) + 30;
                            char chars[] = new char[length];
                            int i = 0, j;
                            char c;
                            while (i < length) {
                                // nextInt(65503) gives 0..65502, so each character falls between
                                // 32 and 65534; the inner loop draws again while the candidate
                                // equals the character at index j.
                                c = (char) (random.nextInt(65503) + 32);
                                for (j = 0; j < i; j++) {
                                    while (c == chars[j]) {
                                        c = (char) (random.nextInt(65503) + 32);
                                    }
                                }
                                chars[i] = c;
                                i++;
                            }
                            String resultString = "";
                            for (i = 0; i < length; i++) {
                                resultString += chars[i];
                            }
                            userInput.setText(resultString);
                        }
                    });


                    // The checkbox starts from the saved choice, and OK copies its state back into
                    // save_codes.
                    saveCheckBox.setChecked(save_codes);
                    setCol.positiveText(getResources().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            save_codes = saveCheckBox.isChecked();
                            char[] testArray = userInput.getText().toString().toCharArray();
                            // The set must hold 4 to 999 characters: "abc" (3) and a
                            // 1000-character string are both rejected, and the spinner returns to
                            // its first entry.
                            if (testArray.length <= 3 || testArray.length >= 1000) {
                                createToast(getResources().getString(R.string.error_input_data), Toast.LENGTH_SHORT);
                                spinner.setSelection(0);
                                userCol = "n";
                            } else {
                                // The core gets the final say; only a set it accepts becomes
                                // userCol and may be saved.
                                if (core.setCodes(testArray)) {
                                    userCol = userInput.getText().toString();

                                    SharedPreferences.Editor editor = settings.edit();
                                    // With saving on the set itself is stored; with saving off the
                                    // stored set is reset to the default, so an unchecked box also
                                    // removes a previously saved set.
                                    if (save_codes) {
                                        editor.putString("symbol_set", userCol);
                                        editor.putBoolean("save_codes", true);
                                    } else {
                                        editor.putString("symbol_set", "1234567890/");
                                        editor.putBoolean("save_codes", false);
                                    }
                                    editor.apply();
                                } else {
                                    createToast(getResources().getString
                                            (R.string.error_input_data_core),
                                            Toast.LENGTH_SHORT);
                                    spinner.setSelection(0);
                                    userCol = "n";
                                }
                            }

                        }
                    }).negativeText(getResources().getString(R.string.cancel))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // With no custom set active, cancelling moves the spinner back
                                    // to the first entry; if an earlier set is active, the custom
                                    // entry stays selected and that set keeps being used.
                                    if (userCol != null && userCol.equals("n")) spinner.setSelection(0);
                                    dialog.cancel();
                                }
                            });

                    MaterialDialog ndialog = setCol.build();
                    ndialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    ndialog.show();
                }
                // Cleared on every selection, so only the first selection after launch is
                // suppressed.
                trans = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        textLayout.setTypeface(font);


        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes the empty-input error set by generate or decrypt as soon as anything is
                // typed.
                if (!text.getText().toString().isEmpty())
                    textLayout.setError(null);
            }
        });

    }


    private void createToast(String message, int duration){

        Toast toast = Toast.makeText(this, message, duration);
        toast.show();
    }


    /**
     * Scans every entry and keeps the last index whose item equals myString; with no match the
     * result is 0.
     */
    protected static int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
            }
        }
        return index;
    }


    /**
     * Encrypts the input: an empty input sets an error, a missing key opens the key dialog with
     * the text kept, and otherwise the selected set is loaded into core before core.generate runs
     * with the shared key.
     */
    public void generate(View view) {
        encryptButton.startAnimation(animBut);
        if (!String.valueOf(text.getText()).isEmpty()) {
            if (key != null) {
                String method;
                // A regular entry supplies its own text as the set, for example an entry
                // "0123456789" yields those ten characters as codes; the custom entry uses
                // userCol.
                if (!spinner.getSelectedItem().toString().equals
                        (getResources().getString(R.string.my_character_set))) {
                    method = spinner.getSelectedItem().toString();
                } else {
                    method = userCol;
                }


                char[] elements = method.toCharArray();

                // The set is loaded into core again on each call so the conversion uses whatever
                // the spinner shows now; the boolean result is not checked here.
                core.setCodes(elements);
                String result = core.generate(String.valueOf(text.getText()), key);
                genCode.setText(result);

                Animation animBut1 = AnimationUtils.loadAnimation(this, R.anim.button);
                MyBounceInterpolator interpolator1 = new MyBounceInterpolator(0.2, 20);
                animBut1.setInterpolator(interpolator1);
                genCode.startAnimation(animBut1);
                // The input is cleared after the result is shown, so the same text is not
                // converted twice by a second tap.
                text.setText("");

                // The snackbar gives the share action for the result; it does not put the text on
                // the clipboard.
                snapCopy(result, view, getResources().getString(R.string.copied_successfully));

            } else {
                changeKey();
            }

        } else {
            textLayout.setError(getResources().getString(R.string.error_input_text));
        }


    }


    /**
     * Mirrors generate but runs core.decrypt and uses the decrypt messages; the same rules for
     * empty input, missing key and set choice apply.
     */
    public void decrypt(View view) {


        // This local animation hides the animBut field, so the decrypt button gets its own
        // instance.
        Animation animBut = AnimationUtils.loadAnimation(this, R.anim.button);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animBut.setInterpolator(interpolator);
        decryptButton.startAnimation(animBut);
        if (!String.valueOf(text.getText()).isEmpty()) {

            if (key != null) {
                String method;
                if (!spinner.getSelectedItem().toString().equals
                        (getResources().getString(R.string.my_character_set))) {
                    method = spinner.getSelectedItem().toString();
                } else {
                    // The custom entry decrypts with userCol, so the same custom set as at
                    // encryption must be active to get the text back.
                    method = userCol;
                }

                char[] elements = method.toCharArray();
                core.setCodes(elements);

                String result = core.decrypt(String.valueOf(text.getText()), key);
                genCode.setText(result);

                Animation animBut1 = AnimationUtils.loadAnimation(this, R.anim.button);
                MyBounceInterpolator interpolator1 = new MyBounceInterpolator(0.2, 20);
                animBut1.setInterpolator(interpolator1);
                genCode.startAnimation(animBut1);
                text.setText("");


                snapCopy(result, view, getResources().getString(R.string.text_successfully));

            } else {
                changeKey();
            }
        } else {
            textLayout.setError(getResources().getString(R.string.error_input_code));

        }

    }


    /*copy&share*/
    public void snapCopy(final String text, View share, String message) {

        // Share action: sends the result as plain text through a chooser; an
        // ActivityNotFoundException is printed and the tap does nothing.
        View.OnClickListener snackbarOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, text);

                try {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        };


        /*Snack initialization*/
        Snackbar mSnackbar = Snackbar
                .make(share, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.share), snackbarOnClickListener)
                .setDuration(7000);

        // The snackbar's own view is restyled, with the custom font on its text and the bgSnap
        // background.
        View snackbarView = mSnackbar.getView();

        setFont((ViewGroup) snackbarView, font);

        snackbarView.setBackgroundColor(getResources().
                getColor(R.color.bgSnap));

        mSnackbar.show();
    }


    /*copy generated text*/
    public void copyAll(View view) {
        // Animates the copy button, then copies the shown result; an empty result only gives a
        // toast.
        Button copyAllButton = findViewById(R.id.copyall);
        Animation animBut = AnimationUtils.loadAnimation(this, R.anim.button);
        MyBounceInterpolator interpolator =
                new MyBounceInterpolator(0.2, 20);
        animBut.setInterpolator(interpolator);
        copyAllButton.startAnimation(animBut);

        /*copy method*/
        if (!genCode.getText().toString().isEmpty()) {
            // If clipboardMaster.setClipboard throws, the text goes straight onto the system
            // clipboard through clipboardManager, and lastData is not updated.
            try {
                clipboardMaster.setClipboard(genCode.getText().toString());
                clipboardMaster.lastData = genCode.getText().toString();
            } catch (Exception ignored) {
                ClipData clipData = ClipData.newPlainText("text", genCode.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
            }
        } else
            createToast(getResources().getString(R.string.error_no_text_to_copy), Toast.LENGTH_SHORT);


    }

    //options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_generate, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // info, donate, services and chKey are handled here and report true; any other item goes
        // to the superclass and its answer is returned.
        int id = item.getItemId();
        boolean res = true;
        switch (id) {
            case R.id.info:
                info();
                break;
            case R.id.donate:
                donate();
                break;

            case R.id.services:
                services();
                break;
            case R.id.chKey:
                changeKey();
                break;

            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }


    /**
     * Shows one of two dialogs: while the service is off it offers turn-on, cancel and a key
     * button; while on it offers turn-off or cancel.
     */
    public void services() {
        // clipboardMaster.work chooses which dialog shows, and it is flipped only in the button
        // callbacks below.
        if (clipboardMaster.work == false) {
            MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
                    .contentColor(Color.WHITE)
                    .backgroundColor(getResources().getColor(R.color.colorPrimary))
                    .typeface(font, font)
                    .titleColor(Color.WHITE);
            bdialog.title(getResources().getString(R.string.services));
            bdialog.content(getResources().getString(R.string.instant_transfer_message));
            bdialog.positiveText(getResources().getString(R.string.turn_on)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // A thread starts only once, so each turn-on takes a new one.
                clipboardMaster = new ClipboardMaster();
                clipboardMaster.work=true;
                // The service receives the clipboard manager, this screen twice, the shared core
                // and the key as it is at this moment.
                clipboardMaster.start(clipboardManager, IntentManager.this, IntentManager.this, core, key);
                createToast(getResources().getString(R.string.instant_transfer_on), Toast.LENGTH_SHORT);
                }
            }).negativeText(getResources().getString(R.string.cancel))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .neutralText(getResources().getString(R.string.key))
            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Opens the key dialog so a key can be set from this screen without closing
                    // the services dialog first.
                    changeKey();
                }
            });
            MaterialDialog dialog = bdialog.build();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.show();
        } else {
            MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
                    .contentColor(Color.WHITE)
                    .backgroundColor(getResources().getColor(R.color.colorPrimary))
                    .typeface(font, font)
                    .titleColor(Color.WHITE);
            bdialog.title(getResources().getString(R.string.services));
            bdialog.content(getResources().getString(R.string.instant_transfer_off));
            bdialog.positiveText(getResources().getString(R.string.turn_off)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The flag is cleared before stopping, and any exception from stop is
                    // ignored, so the flag reads off even if it fails.
                    clipboardMaster.work=false;
                    try {
                        clipboardMaster.stop();
                    } catch (Exception ignored) {
                    }
                }
            }).negativeText(getResources().getString(R.string.cancel))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
            MaterialDialog dialog = bdialog.build();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.show();
        }
    }


    /**
     * Asks for the key and offset; each invalid entry shows a toast and opens a fresh copy of this
     * dialog, so the user is asked again until valid values are given or the dialog is cancelled.
     */
    public void changeKey() {

        MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
                .contentColor(Color.WHITE).backgroundColor(getResources().getColor(R.color.colorPrimary)).typeface(font, font).titleColor(Color.WHITE);


        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_key, null);

        bdialog.customView(dialogView, false);

        final TextInputEditText userInput = dialogView.findViewById(R.id.input_text);
        final TextInputLayout userInputLayout = dialogView.findViewById(R.id.input_textl);

        final TextInputEditText userOffset = dialogView.findViewById(R.id.input_offset);
        final TextInputLayout userOffsetLayout = dialogView.findViewById(R.id.input_offsetl);

        if (key != null) {
            userInput.setText(key);
        }
        // The offset field starts from the core's current offset, so pressing OK without editing
        // keeps it.
        userOffset.setText(String.valueOf(core.getOffset()));


        userInput.setTypeface(font);

        userInputLayout.setTypeface(font);

        userOffset.setTypeface(font);

        userOffsetLayout.setTypeface(font);


        bdialog.positiveText(getResources().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // An empty key leaves key unchanged and reopens the dialog.
                if (userInput.getText().toString().isEmpty()) {
                    createToast(getResources().getString(R.string.no_input_key), Toast.LENGTH_SHORT);
                    changeKey();
                } else {

                    // The key is stored as soon as it is non-empty, before the offset is read.
                    key = userInput.getText().toString();
                    if (userOffset.getText().toString().isEmpty()) {
                        createToast(getResources().getString(R.string.no_input_offset), Toast.LENGTH_SHORT);
                        changeKey();
                    } else {
                        // The typed offset is parsed as an int and handed to core, which reports
                        // whether it is accepted; a rejected value reopens the dialog.
                        if (!core.setOffset(Integer.parseInt(userOffset.getText().
                                toString()))) {
                            createToast(getResources().getString(R.string.error_offset), Toast.LENGTH_SHORT);
                            changeKey();
                        }
                    }
                }
            }
        }).negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });

        MaterialDialog dialog = bdialog.build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.show();
    }

    /**
     * Shows the info text with a button that opens a web page through ACTION_VIEW and a neutral
     * button that opens the FAQ dialog.
     */
    public void info() {
        MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
                .contentColor(Color.WHITE)
                .backgroundColor(getResources().getColor(R.color.colorPrimary))
                .titleColor(Color.WHITE).typeface(font, font);
        bdialog.title(getResources().getString(R.string.info_title));
        bdialog.content(getResources().getString(R.string.info_message));
        bdialog.positiveText("Button")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Uri address = Uri.parse("https://www.app-site.example/comment/104#comment-104");
                        Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
                        startActivity(openlinkIntent);
                    }
                }).neutralText(getResources().getString(R.string.faq))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        faq();
                    }
                });

        MaterialDialog dialog = bdialog.build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.show();
    }

    /**
     * Shows the FAQ text with a single OK button that closes it.
     */
    public void faq() {
        MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
                .contentColor(Color.WHITE).backgroundColor(getResources().getColor(R.color.colorPrimary)).titleColor(Color.WHITE).typeface(font, font);
        bdialog.title(getResources().getString(R.string.faq));
        bdialog.content(getResources().getString(R.string.faq_text));
        bdialog.positiveText(getResources().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.cancel();
            }
        });

        MaterialDialog dialog = bdialog.build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.show();
    }

    /**
     * Shows the donation message; confirming opens a web page through ACTION_VIEW, cancelling only
     * closes the dialog.
     */
    public void donate() {

        MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
                .contentColor(Color.WHITE)
                .backgroundColor(getResources().getColor(R.color.colorPrimary))
                .titleColor(Color.WHITE).typeface(font, font);
        bdialog.title(getResources().getString(R.string.donate));
        bdialog.content(getResources().getString(R.string.donate_alert));
        bdialog.positiveText(getResources().getString(R.string.donate_alert_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Uri address = Uri.parse("https://www.app-site.example/comment/104#comment-104");
                        Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
                        startActivity(openlinkIntent);
                    }
                }
        ).negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        MaterialDialog dialog = bdialog.build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.show();
    }


    /**
     * Applies the typeface to every TextView in the tree, recursing into nested groups; EditText
     * and Button are TextView subclasses, so the first check already covers them, and any other
     * group is descended into.
     */
    public void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
                ((TextView) v).setTypeface(font);
            } else if (v instanceof ViewGroup)
                setFont((ViewGroup) v, font);
        }
    }
}
