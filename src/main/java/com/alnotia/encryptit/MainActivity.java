/*
 * The app's main screen. The user types text, picks a code set from the spinner or enters a custom
 * one in a dialog, and sets a key and offset in a key dialog. The encrypt and decrypt buttons then
 * send the text through the shared DCETX core, show the result and offer to share it. onCreate
 * resets the static key and custom set, shows an update notice once per installed version, and
 * reloads a saved custom set from the "data" preferences. The services menu starts or stops a
 * ClipboardMaster, which receives the clipboard manager, the core and the current key.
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

public class MainActivity extends AppCompatActivity {
    /**
     * Preferences file PREF, opened in onCreate; it holds the last shown version code under
     * "update", the "save_codes" flag and the custom set under "symbol_set".
     */
    private SharedPreferences settings;
    /**
     * The value "n" means no custom symbol set has been accepted; the set dialog tests for it.
     */
    protected static String userCol = "n";
    /**
     * Null until the key dialog accepts a non-empty key; while it is null, generate and decrypt
     * open the key dialog instead of running. It is static, so every instance shares it, and
     * onCreate sets it back to null.
     */
    protected static String key;
    boolean trans = false;
    protected static String pos_spinner="";
    protected static String transportLine="";
    /**
     * Name of the private preferences file used for every read and write in this class.
     */
    public static final String PREF = "data";
    /**
     * Copy of the "save_codes" preference, loaded in onCreate; the set dialog overwrites it from
     * its checkbox each time OK is pressed, even when the input is then rejected.
     */
    boolean save_codes;
    Typeface font;
    TextView genCode;
    Animation animBut;
    Button encryptButton;
    Button decryptButton;
    Spinner spinner;
    TextInputEditText text;
    ClipboardManager clipboardManager;
    TextInputLayout textLayout;
    /**
     * Shared engine; its code set is replaced before every encrypt or decrypt, and its offset is
     * read and set by the key dialog.
     */
    static protected DCETX core;
    boolean adClosed;
    /**
     * Spinner entries from R.array.CodesList; apart from the custom-set entry, the characters of
     * the chosen entry are used directly as the code set.
     */
    String[] codeList;
    /**
     * Scans every position and keeps the last one whose item equals myString, so for items [A, B,
     * A] and "A" it returns 2; with no match it returns 0, the first entry.
     */
    protected static int getIndex(Spinner spinner, String myString){
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString))
                index = i;
        }
        return index;
    }
    ClipboardMaster clipboardMaster=new ClipboardMaster();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: views and font first, then a fresh core, then the reset of the
        // static state, and only then the preference reads that may put a saved set into the new
        // core.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This font goes to the whole layout through setFont and, separately, to spinner rows,
        // dialogs and the snackbar, because those views are created later.
        font=Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        ViewGroup root=findViewById(R.id.activity_main);
        Toolbar toolbar=findViewById(R.id.toolbar_top);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(font);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setFont(root,font);
        text=findViewById(R.id.text);
        genCode=findViewById(R.id.genCode);
        spinner=findViewById(R.id.spinner);
        textLayout=findViewById(R.id.textl);
        encryptButton=findViewById(R.id.en);
        decryptButton=findViewById(R.id.de);
        animBut= AnimationUtils.loadAnimation(this, R.anim.button);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animBut.setInterpolator(interpolator);
        // A new core on each create; key and userCol are cleared just after it, so a recreated
        // screen starts with no key and no custom set.
        core=new DCETX();
        clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // A running listener moves to this instance, so a recreated screen does not keep the old.
        if (clipboardMaster.work) clipboardMaster.activity = this;
        adClosed=false;

        userCol="n";
        key=null;
        trans=false;
            settings =getSharedPreferences(PREF, MODE_PRIVATE);
        /**
         * Info about update
         */
            int version = 0;
            try {
                // If the package lookup fails, version stays 0 and the update notice cannot show,
                // because the stored value is never below 0.
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int update=settings.getInt("update",0);
            if (update<version)
            {

            MaterialDialog.Builder bdialog=new MaterialDialog.Builder(this)
                    .contentColor(Color.WHITE)
                    .backgroundColor(getResources().getColor(R.color.colorPrimary))
                    .titleColor(Color.WHITE)
                    .typeface(font, font);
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

        save_codes=settings.getBoolean("save_codes",false);
        // The current version code is written on every launch, whether or not the notice was
        // shown.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("update",version);
        editor.apply();
        // With saving enabled, the stored set is checked by core.setCodes. An accepted set becomes
        // userCol and stays loaded in the core; a rejected or missing one is replaced in
        // preferences by the default "1234567890/".
        if (save_codes)
        {
            if (settings.contains("symbol_set")) {
                char[] testArray = settings.getString("symbol_set","1234567890/").toCharArray();
                if (core.setCodes(testArray)){
                    userCol=settings.getString("symbol_set","1234567890/");
                }
                else {
                    SharedPreferences.Editor editor2 = settings.edit();
                    editor2.putString("symbol_set", "1234567890/");
                    editor2.apply();
                }
            } else {
                SharedPreferences.Editor editor2 = settings.edit();
                editor2.putString("symbol_set", "1234567890/");
                editor2.apply();
            }

          }

        codeList=getResources().getStringArray(R.array.CodesList);
        // Spinner rows are created after setFont has run, so both the closed view and the
        // drop-down rows get the font here.
        ArrayAdapter<String> spinner_adapter=new ArrayAdapter<String>(this, R.layout.custom_textview_to_spinner, codeList){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(font);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(font);
                return v;            }
        };
        spinner_adapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);
        spinner.setAdapter(spinner_adapter);
            // Restores the selection passed in the "spinner_position" extra; any exception, such
            // as an intent without extras, is logged and the default selection kept.
            try {
        String element = getIntent().getExtras().getString("spinner_position");
        if (element!=null&&!element.equals("")) {
            spinner.setSelection(getIndex(spinner, element));
            trans = true;
        }
    }catch (Exception e)
            {
                e.printStackTrace();
            }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // trans is true only for the selection restored from the launching intent, so that
                // restore does not open the symbol-set dialog; it is cleared after every selection.
                if (spinner!=null && spinner.getSelectedItem().equals(getResources().getString(R.string.my_character_set)) && !trans)
                {
                    // Custom-set dialog. It cannot be dismissed by touching outside, so it ends
                    // only through OK or cancel, and each of them leaves the spinner in a
                    // consistent state.
                    MaterialDialog.Builder setCol = new MaterialDialog.Builder(MainActivity.this)
                            .contentColor(Color.WHITE)
                            .backgroundColor(getResources().getColor(R.color.colorPrimary))
                            .titleColor(Color.WHITE)
                            .typeface(font, font).cancelable(false);
                    android.view.LayoutInflater li = getLayoutInflater();
                    View dialogView = li.inflate(R.layout.dialog, null);
                    setCol.customView(dialogView, false);
                    final EditText userInput = dialogView.findViewById(R.id.input_text);
                    final TextInputLayout userInputLayout=dialogView.findViewById(R.id.input_textl);
                    final Button randomButton=dialogView.findViewById(R.id.random);
                    final CheckBox saveCheckBox=dialogView.findViewById(R.id.save);
                    // Prefills the previously accepted set, so reopening the dialog shows the set
                    // currently in use.
                    if (userCol!=null&&!userCol.equals("n")){
                        userInput.setText(userCol);
                    }
                    userInput.setTypeface(font);
                    userInputLayout.setTypeface(font);
                    randomButton.setTypeface(font);
                    saveCheckBox.setTypeface(font);
                    randomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.startAnimation(animBut);
                            // nextInt(70) gives 0 to 69, so the set holds 30 to 99 characters;
                            // nextInt(65503) + 32 gives code units 32 to 65534, skipping the
                            // control codes below 32.
                            Random random = new SecureRandom();
                            int length = random.nextInt(70) + 30;
                            char[] chars = new char[length];
                            for (int i = 0; i < length; i++) {
                                char c = (char) (random.nextInt(65503) + 32);
                                // Each new character is compared with the earlier ones and drawn
                                // again while it matches the one being compared.
                                for (int j = 0; j < i; j++) {
                                    while (c == chars[j]) {
                                        c = (char) (random.nextInt(65503) + 32);
                                    }
                                }
                                chars[i] = c;
                            }
                            String resultString = "";
                            for (int i = 0; i < length; i++) {
                                resultString += chars[i];
                            }
                            userInput.setText(resultString);
                        }
                    });
                    // The checkbox starts from the current save_codes value.
                    saveCheckBox.setChecked(save_codes);
                    setCol.positiveText(getResources().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            save_codes=saveCheckBox.isChecked();
                            char[] testArray = userInput.getText().toString().toCharArray();
                            // Length must be 4 to 999: "123" (3) is rejected here, and "1234" goes
                            // on to the core's own check. On rejection the spinner returns to the
                            // first entry and userCol is cleared to "n".
                            if (testArray.length <= 3 || testArray.length >= 1000) {
                                createToast(getResources().getString(R.string.error_input_data), Toast.LENGTH_SHORT);
                                spinner.setSelection(0);
                                userCol = "n";
                            }
                            else{
                                // Only a set the core accepts becomes userCol. It is stored only
                                // when saving is checked; otherwise the stored set goes back to
                                // the default and the flag is cleared.
                                if (core.setCodes(testArray)){

                                    userCol=userInput.getText().toString();
                                    SharedPreferences.Editor editor = settings.edit();
                                    if (save_codes) {
                                        editor.putString("symbol_set", userCol);
                                        editor.putBoolean("save_codes",true);
                                    }
                                    else
                                    {
                                        editor.putString("symbol_set", "1234567890/");
                                        editor.putBoolean("save_codes",false);
                                    }
                                    editor.apply();
                                }else{
                                    createToast(getResources().getString(R.string.error_input_data_core), Toast.LENGTH_SHORT);
                                    spinner.setSelection(0);
                                    userCol = "n";
                                }
                            }
                        }
                    }).negativeText(getResources().getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Cancel returns to the first entry only when no custom set was ever
                            // accepted; otherwise the earlier userCol stays in use with the custom
                            // entry selected.
                            if (userCol!=null&&userCol.equals("n")){
                                spinner.setSelection(0);
                            }
                            dialog.cancel();
                        }
                    });
                    MaterialDialog ndialog = setCol.build();
                    ndialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    ndialog.show();
                }
                trans=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
                // Clears the empty-input error set by generate or decrypt as soon as any text is
                // typed.
                if (!text.getText().toString().isEmpty()) {
                    textLayout.setError(null);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Short helper that shows a toast with the given message and duration.
     */
    private void createToast(String message, int duration) {
        Toast toast = Toast.makeText(this,message, duration);
        toast.show();
    }

    /**
     * Encrypt handler. An empty input shows an error on the text layout, and a missing key opens
     * the key dialog without encrypting, so the user must press again after setting it.
     */
    public void generate(View view) {
        encryptButton.startAnimation(animBut);
        if (!String.valueOf(text.getText()).isEmpty()) {
            if (key!=null) {
                String method;
                // The code set is loaded from the current selection before each run, because the
                // set dialog and earlier runs may have left a different set in the core.
                if (!spinner.getSelectedItem().toString().equals(getResources().getString(R.string.my_character_set))){
                    method=spinner.getSelectedItem().toString();
                }
                else{
                    method=userCol;
                }
                char[] elements=method.toCharArray();
                core.setCodes(elements);
                String result = core.generate(String.valueOf(text.getText()), key);
                genCode.setText(result);
                // A separate Animation instance for the result view, so its bounce does not share
                // state with the button's animation.
                Animation animBut = AnimationUtils.loadAnimation(this, R.anim.button);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                animBut.setInterpolator(interpolator);
                genCode.startAnimation(animBut);
                // The input is cleared after the result is shown; the result itself stays in
                // genCode for copyAll and the share action.
                text.setText("");
                snapCopy(result, view, getResources().getString(R.string.copied_successfully));
            }
            else{
                changeKey();
            }
        } else {
           textLayout.setError(getResources().getString(R.string.error_input_text));
        }

    }

    /**
     * Decrypt handler; it follows generate step by step but calls core.decrypt and uses
     * decrypt-specific messages. It builds its own button animation instead of using the animBut
     * field.
     */
    public void decrypt(View view) {
        Animation animBut = AnimationUtils.loadAnimation(this, R.anim.button);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animBut.setInterpolator(interpolator);
        decryptButton.startAnimation(animBut);
        if (!String.valueOf(text.getText()).isEmpty()) {
            if (key!=null) {
                String method;
                if (!spinner.getSelectedItem().toString().equals(getResources().getString(R.string.my_character_set))){
                    method=spinner.getSelectedItem().toString();
                }
                else{
                    method=userCol;
                }
                char[] elements=method.toCharArray();
                core.setCodes(elements);
                String result = core.decrypt(String.valueOf(text.getText()), key);
                genCode.setText(result);
                Animation animBut2 = AnimationUtils.loadAnimation(this, R.anim.button);
                MyBounceInterpolator interpolator2 = new MyBounceInterpolator(0.2, 20);
                animBut2.setInterpolator(interpolator2);

                genCode.startAnimation(animBut2);
                text.setText("");
                snapCopy(result, view, getResources().getString(R.string.text_successfully));
            }
            else{
                changeKey();
            }
        }else {
           textLayout.setError(getResources().getString(R.string.error_input_code));
        }

    }


    /**
     * Shows the message in a snackbar whose action sends the given text through an ACTION_SEND
     * chooser; the method itself does not touch the clipboard.
     */
    public void snapCopy(final String text, View share, String message) {

        View.OnClickListener snackbarOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                try {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                } catch (ActivityNotFoundException ex) {
                    // With no app able to handle the chooser, the exception is only logged and the
                    // snackbar stays.
                    ex.printStackTrace();
                }
            }
        };

        // setDuration(7000) overrides LENGTH_INDEFINITE, so the snackbar stays for seven seconds.
        Snackbar mSnackbar = Snackbar.make(share, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.share), snackbarOnClickListener)
                .setDuration(7000);
        View snackbarView=mSnackbar.getView();
        // The snackbar view is created after setFont ran on the layout, so its text views get the
        // font here.
        setFont((ViewGroup)snackbarView,font);
        snackbarView.setBackgroundColor(getResources().getColor(R.color.bgSnap));
                           mSnackbar.show();
    }
    /**
     * Copies the current result. It first tries ClipboardMaster and records the text in its
     * lastData; on any exception it falls back to the system clipboard with the label "text". An
     * empty result only shows a toast.
     */
    public void copyAll(View view) {
        Button copyAllButton=findViewById(R.id.copyall);
        Animation animBut = AnimationUtils.loadAnimation(this, R.anim.button);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        animBut.setInterpolator(interpolator);
        copyAllButton.startAnimation(animBut);
        if (!genCode.getText().toString().isEmpty()) {
            try {
                clipboardMaster.setClipboard(genCode.getText().toString());
                clipboardMaster.lastData=genCode.getText().toString();
            }catch (Exception e)
            {
                ClipData clipData = ClipData.newPlainText("text", genCode.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
            }

        } else {
            createToast(getResources().getString(R.string.error_no_text_to_copy), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_generate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item returns true after its handler runs; any other ID goes to the
        // superclass, whose return value is passed on.
        boolean result = true;
        int id = item.getItemId();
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
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows one of two dialogs depending on the work flag: a turn-on dialog, with a neutral button
     * that opens the key dialog, or a turn-off dialog.
     */
    public void services() {

        if (!clipboardMaster.work) {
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
                    // The flag is set before start and is not reset here if start fails.
                    // A thread starts only once, so each turn-on takes a new one; the fields are
                    // static and shared.
                    clipboardMaster = new ClipboardMaster();
                    clipboardMaster.work = true;
                    // The key is passed as it is at this moment, possibly still null if none was
                    // set.
                    clipboardMaster.start(clipboardManager,MainActivity.this,MainActivity.this,core,key);
                    createToast(getResources().getString(R.string.instant_transfer_on), Toast.LENGTH_SHORT);
                }
            }).negativeText(getResources().getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            }).neutralText(getResources().getString(R.string.key)).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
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
                    // The flag is cleared before stop, and any exception from it is swallowed, so
                    // the service is treated as off even if shutdown throws.
                    clipboardMaster.work = false;
                    try {
                        clipboardMaster.stop();
                    }catch (Exception e)
                    {

                    }
                }
            }).negativeText(getResources().getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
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
     * Key dialog, prefilled with the current key and the core's offset. Each failed check shows a
     * toast and opens a fresh copy of this dialog, so the user stays in the dialog until the input
     * passes or they cancel.
     */
    public void changeKey() {
        MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
                .contentColor(Color.WHITE)
                .backgroundColor(getResources().getColor(R.color.colorPrimary))
                .typeface(font, font)
                .titleColor(Color.WHITE);

        android.view.LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_key, null);
        bdialog.customView(dialogView, false);
        final TextInputEditText userInput = dialogView.findViewById(R.id.input_text);
        final TextInputLayout userInputLayout = dialogView.findViewById(R.id.input_textl);
        final TextInputEditText userOffset = dialogView.findViewById(R.id.input_offset);
        final TextInputLayout userOffsetLayout = dialogView.findViewById(R.id.input_offsetl);
        if (key!=null)
            userInput.setText(key);
        userOffset.setText(String.valueOf(core.getOffset()));
        userInput.setTypeface(font);
        userInputLayout.setTypeface(font);
        userOffset.setTypeface(font);
        userOffsetLayout.setTypeface(font);
        bdialog.positiveText(getResources().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (userInput.getText().toString().isEmpty()) {
                    createToast(getResources().getString(R.string.no_input_key), Toast.LENGTH_SHORT);
                    changeKey();
                } else {
                    // The key is stored before the offset is checked, so a new key takes effect
                    // even if the offset is then empty or rejected.
                    key = userInput.getText().toString();
                    if (userOffset.getText().toString().isEmpty()) {
                        createToast(getResources().getString(R.string.no_input_offset), Toast.LENGTH_SHORT);
                        changeKey();
                    } else {
                        // core.setOffset reports whether it accepted the value; on false the
                        // dialog reopens with the previous offset prefilled from the core.
                        if (!core.setOffset(Integer.parseInt(userOffset.getText().toString()))) {
                            createToast(getResources().getString(R.string.error_offset), Toast.LENGTH_SHORT);
                            changeKey();
                        }
                    }
                }
            }
        }).negativeText(getResources().getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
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
 * Info dialog; its positive button opens a web page in an external viewer, and its neutral button
 * opens the FAQ dialog.
 */
public void info() {
    MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
            .contentColor(Color.WHITE)
            .backgroundColor(getResources().getColor(R.color.colorPrimary))
            .titleColor(Color.WHITE)
            .linkColor(getResources().getColor(R.color.colorAccent))
            .typeface(font, font);
    bdialog.title(getResources().getString(R.string.info_title));
    bdialog.content(getResources().getString(R.string.info_message));
    bdialog.positiveText("Button").onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            Uri address = Uri.parse("https://www.app-info.example/comment/104#comment-104");
            Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
            startActivity(openlinkIntent);
        }
    }).neutralText(getResources().getString(R.string.faq)).onNeutral(new MaterialDialog.SingleButtonCallback() {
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
 * FAQ dialog with a single OK button that closes it.
 */
public void faq() {
    MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
            .contentColor(Color.WHITE)
            .backgroundColor(getResources().getColor(R.color.colorPrimary))
            .titleColor(Color.WHITE)
            .typeface(font, font);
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
 * Donation prompt; confirming opens the same web page as the info dialog, and cancel closes it.
 */
public void donate() {
    MaterialDialog.Builder bdialog = new MaterialDialog.Builder(this)
            .contentColor(Color.WHITE)
            .backgroundColor(getResources().getColor(R.color.colorPrimary))
            .titleColor(Color.WHITE)
            .typeface(font, font);
    bdialog.title(getResources().getString(R.string.donate));
    bdialog.content(getResources().getString(R.string.donate_alert));
    bdialog.positiveText(getResources().getString(R.string.donate_alert_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            Uri address = Uri.parse("https://www.app-info.example/comment/104#comment-104");
                    Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
                    startActivity(openlinkIntent);
        }
    }).negativeText(getResources().getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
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
     * Walks the view tree depth-first. EditText and Button are TextView subclasses, so any
     * TextView gets the font, and only other ViewGroups are searched further: a LinearLayout
     * holding a TextView and a FrameLayout with a Button sets the font on both.
     */
    public void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for(int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if(v instanceof TextView || v instanceof EditText || v instanceof Button) {
                ((TextView)v).setTypeface(font);
            } else if(v instanceof ViewGroup)
                setFont((ViewGroup)v, font);
        }
    }
}
