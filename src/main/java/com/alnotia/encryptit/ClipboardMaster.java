package com.alnotia.encryptit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Объект, ответственный за отслеживание
 * изменений в буфере обмена. Так же предоставляет
 * интерфейс для управления буфером.
 */
public class ClipboardMaster extends Thread {

    /**
     * All fields are static, so every new ClipboardMaster shares the manager, activity and
     * lastData that start set; a recreated screen takes over activity.
     */
    static ClipboardManager clipboardManager;
    static Context context;
    static boolean work = false;
    static String lastData;
    static Activity activity;
    static DCETX core;
    static String key;

    @Override
    public void run() {
        Log.i("ClipboardMaster",
                "Сервис запущен");
        // Polls once a second while work is true; with work false the thread logs and exits at
        // once.
        while (work) {
            String newData = getClipboard();
            // Differing text opens the bubble; writers set lastData to their own text so it does
            // not reopen.
            if(!lastData.equals(newData)){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, FloatingFaceBubbleService.class);
                        activity.startService(intent);
                    }
                });
            }
            lastData = getClipboard();
            try{
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException ex){
                ex.printStackTrace();
            }
        }
        Log.i("ClipboardMaster",
                "Сервис остановлен");
    }

    public ClipboardMaster(){
    }

    /**
     * Получение данных из буфера обмена.
     * @return данные
     */
    public String getClipboard(){
        ClipData clipData = clipboardManager.getPrimaryClip();
        String data;
        if (clipData != null) {
            // A clip without text, such as a link, is read as text too.
            data = clipData.getItemAt(0).coerceToText(context).toString();
        } else {
            // lastData is set before writing the placeholder so the listener sees no change.
            lastData = "EncryptIt!";
            setClipboard("EncryptIt!");
            data = "EncryptIt!";
        }
        return data;
    }

    /**
     * Помещение данных в буфер обмена
     * @param data данные
     */
    public void setClipboard(String data){
        ClipData clipData = ClipData.newPlainText("text", data);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Старт слушателя
     * @param cb Source объект
     * @param cnt Контекст
     */
    public void start(ClipboardManager cb, Context cnt, Activity act, DCETX core, String key){

        clipboardManager = cb;
        context = cnt;
        // Needs clipboardManager from the line above.
        lastData = getClipboard();
        activity = act;
        ClipboardMaster.core = core;
        ClipboardMaster.key = key;
        Log.i("ClipboardMaster", "Сервис вызван");
        // Thread.start; a thread can be started only once.
        start();
    }
}
