/*
 * Shows a dimmed overlay window, above other apps, where the user encrypts or decrypts the current
 * clipboard text with a key, a character set and an offset. All setup happens in onCreate: it
 * inflates the layout, applies the asset font, adds the inner layout to the window, fills the
 * fields from the clipboard and from MainActivity's static key and core, and wires the buttons.
 * Encrypt writes the result back to the clipboard, while decrypt hands it to ResultService through
 * MainActivity.transportLine. Encrypt, decrypt and close each remove the window and then stop the
 * service.
 */
package com.alnotia.encryptit;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class FloatingFaceBubbleService extends Service  {

    View applayout;
    /**
     * Показ плавающего окна для шифрования и дешифрования
     * содержимого буфера обмена.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        applayout = inflater.inflate(R.layout.instant_transfer, null);

        // Only this inner layout is added to the window, so removeView must be given this same
        // windowLayout.
        final LinearLayout windowLayout = applayout.findViewById(R.id.it_service);


        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        // The font is set before the window is shown, walking the whole inflated tree so that
        // every text view gets it.
        setFont((ViewGroup)applayout, font);
        // The window is full width and as tall as its content, and it uses the TYPE_PHONE overlay
        // type so it can appear over other apps. FLAG_DIM_BEHIND, together with dimAmount 0.5,
        // darkens whatever is behind it to half brightness.
        final WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
        myParams.dimAmount = 0.5f;
        myParams.gravity = Gravity.CENTER;
        windowManager.addView(windowLayout, myParams);

        Button close = applayout.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The view removed must be the same windowLayout that was added, or the window
                // manager will not find it.
                windowManager.removeView(windowLayout);
                stopSelf();

            }
        });

        final Spinner spinner = applayout.findViewById(R.id.spinner);
        codeList = getResources().getStringArray(R.array.CodesList);
        // Spinner rows come from a custom layout, so the font is set again on each row view, both
        // collapsed and in the drop-down.
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,
                R.layout.custom_textview_to_spinner, codeList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(font);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(font);
                return v;
            }
        };
        spinner_adapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);
        spinner.setAdapter(spinner_adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){
                // Stores the chosen entry in MainActivity's static field, so the choice outlives
                // this overlay.
                MainActivity.pos_spinner = spinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView){}
        });

        Button encrypt = applayout.findViewById(R.id.encrypt);
        Button decrypt = applayout.findViewById(R.id.decrypt);

        final EditText clipboardText = applayout.findViewById(R.id.clipboardText);
        final EditText keyText = applayout.findViewById(R.id.key);
        final EditText offset = applayout.findViewById(R.id.offset);
        clipboardText.setMovementMethod(new ScrollingMovementMethod());
        keyText.setMovementMethod(new ScrollingMovementMethod());
        // clipboardMaster is a new object but reads the static clipboard manager set by the
        // running ClipboardMaster.
        clipboardText.setText(clipboardMaster.getClipboard());
        // The key field is prefilled only when an earlier run left a non-empty key in
        // MainActivity.key.
        if(MainActivity.key != null && !MainActivity.key.equals("")){
            keyText.setText(MainActivity.key);
        }
        // If MainActivity.core cannot report its offset, the field shows the default 0.
        int of = 0;
        try{
            of = MainActivity.core.getOffset();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        offset.setText(String.valueOf(of));

        encrypt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The key is checked before the text, so when both are empty only the key error is
                // shown.
                if(!keyText.getText().toString().isEmpty()){
                    if(!clipboardText.getText().toString().isEmpty()){
                        // The special "my character set" entry takes its alphabet from
                        // MainActivity.userCol. Any other entry is itself the alphabet; for
                        // example, an entry "ABC" gives the codes {'A','B','C'}.
                        if(spinner.getSelectedItem().equals(getResources().getString(R.string.my_character_set))){
                            core.setCodes(MainActivity.userCol.toCharArray());
                        }else{
                            core.setCodes(spinner.getSelectedItem().toString().toCharArray());
                        }
                        // Text that is not a valid integer, such as "" or "x", leaves the offset
                        // at 0 instead of aborting.
                        int ofs = 0;
                        try {
                            ofs = Integer.parseInt(offset.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        core.setOffset(ofs);
                        // The offset goes into both this service's own DCETX and the shared
                        // MainActivity.core, so the next overlay prefills the same value.
                        MainActivity.core.setOffset(ofs);
                        String str = core.generate(clipboardText.getText().toString(), keyText.getText().toString());
                        MainActivity.key = keyText.getText().toString();
                        clipboardMaster.setClipboard(str);
                        // lastData is static and shared with the running clipboard watcher.
                        // Setting it to the new text keeps the watcher from treating this write as
                        // a fresh copy and reopening the overlay.
                        clipboardMaster.lastData = str;
                        Toast.makeText(clipboardMaster.activity, getResources().getString(R.string.copied_successfully), Toast.LENGTH_SHORT).show();
                        windowManager.removeView(windowLayout);
                        stopSelf();
                    } else {
                        clipboardText.setError(getResources().getString(R.string.no_enter_code_text));
                    }
                } else {
                    keyText.setError(getResources().getString(R.string.no_input_key));
                }
            }
        });
        decrypt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(!keyText.getText().toString().isEmpty()){
                    if(!clipboardText.getText().toString().isEmpty()){
                        if(spinner.getSelectedItem().equals(getResources().getString(R.string.my_character_set))){
                            core.setCodes(MainActivity.userCol.toCharArray());
                        }else{
                            core.setCodes(spinner.getSelectedItem().toString().toCharArray());
                        }
                        int ofs = 0;
                        try {
                            ofs = Integer.parseInt(offset.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        core.setOffset(ofs);
                        MainActivity.core.setOffset(ofs);
                        String str = core.decrypt(clipboardText.getText().toString(), keyText.getText().toString());
                        MainActivity.key = keyText.getText().toString();
                        windowManager.removeView(windowLayout);
                        Activity activity = clipboardMaster.activity;
                        Intent intent = new Intent(activity, ResultService.class);
                        // transportLine is set before ResultService starts, because its onCreate
                        // reads the field.
                        MainActivity.transportLine = str;
                        activity.startService(intent);
                        stopSelf();
                    } else {
                        clipboardText.setError(getResources().getString(R.string.no_enter_code_text));
                    }
                } else {
                    keyText.setError(getResources().getString(R.string.no_input_key));
                }
            }
        });
    }

    /**
     * Смена шрифта дочерних вью
     * @param rootView group
     * @param font шрифт
     */
    public void setFont(ViewGroup rootView, Typeface font)
    {
        int childCount = rootView.getChildCount();
        for (int x = 0; x < childCount; x++) {
            View v = rootView.getChildAt(x);
            // EditText and Button both extend TextView, so the first test matches all three. Other
            // containers are searched recursively.
            if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
                ( (TextView) v).setTypeface(font);
            }
            else if (v instanceof ViewGroup)
                setFont((ViewGroup) v, font);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    String[] codeList;
    /**
     * This instance is never started. It is used only to reach ClipboardMaster's static clipboard
     * manager and lastData, which must already be set by the running watcher.
     */
    ClipboardMaster clipboardMaster = new ClipboardMaster();
    /**
     * A separate DCETX whose codes and offset are reset on each button press before it encrypts or
     * decrypts.
     */
    DCETX core = new DCETX();
    private WindowManager windowManager;
}
