/*
 * Shows a dimmed overlay that displays the text MainActivity.transportLine carries from a decrypt
 * in the encryption overlay. A copy button puts that text on the clipboard, and a close button
 * removes the window and stops the service. onCreate does all the setup, and the copy handler
 * reuses the text field stored there.
 */
package com.alnotia.encryptit;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultService extends Service {

    /**
     * Показ плавающего окна с результатом дешифрования
     * и кнопкой копирования в буфер обмена.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Only the inner it_service layout is added to the window. The result and buttons are
        // still found through applayout, because they are inside that inner layout.
        applayout = inflater.inflate(R.layout.see_result, null);

        final LinearLayout windowLayout = applayout.findViewById(R.id.it_service);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        setFont((ViewGroup)applayout, font);
        // The window settings match the encryption overlay: full width, content height, centered,
        // with whatever is behind it dimmed to half brightness.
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
                windowManager.removeView(windowLayout);
                stopSelf();
            }
        });

        // A null or empty result is shown as "Error", so the copy button never copies an empty
        // string.
        if(MainActivity.transportLine != null && !MainActivity.transportLine.equals("")){
            text = MainActivity.transportLine;
        } else {
            text = "Error";
        }

        Button copy = applayout.findViewById(R.id.copy);
        TextView res = applayout.findViewById(R.id.result);
        res.setText(text);
        res.setMovementMethod(new ScrollingMovementMethod());

        copy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Copying leaves the window open. Setting the shared static lastData stops the
                // clipboard watcher from treating this text as new and opening the encryption
                // overlay again.
                clipboardMaster.setClipboard(text);
                clipboardMaster.lastData = text;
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

    View applayout;
    String text;
    /**
     * This instance is never started. It is used only for ClipboardMaster's static clipboard
     * manager and lastData.
     */
    ClipboardMaster clipboardMaster = new ClipboardMaster();
    private WindowManager windowManager;
}
