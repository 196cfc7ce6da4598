/*
 * Drives the clipboard listener and the two overlay services through a real screen. It turns the
 * service on from the menu, copies text so that the listener thread starts
 * FloatingFaceBubbleService, builds that service from the captured intent and clicks its buttons.
 * After each test it turns the listener off and waits for its thread to end. Tests may set
 * activity to the share screen, and helpers read the listener from whichever screen is current.
 */
package com.alnotia.encryptit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8 to 10: the clipboard service, the floating window and the result window.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantTransferTest extends ScreenTest {

    /**
     * The same clipboard the app watches; tests write to it as another app would and read back
     * what the app copied.
     */
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

    /**
     * Both screen types hold a clipboardMaster field, so the listener is taken from whichever
     * screen the test is using.
     */
    private ClipboardMaster listener() {
        return activity instanceof MainActivity ? ((MainActivity) activity).clipboardMaster : ((IntentManager) activity).clipboardMaster;
    }

    private void turnOn() {
        MaterialDialog dialog = menu(R.id.services);
        // The positive button reads turn_on only while the service is off, so this also checks the
        // starting state.
        assertEquals(context.getString(R.string.turn_on), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        press(dialog, DialogAction.POSITIVE);
    }

    /** Another app copies text; returns the service the clipboard listener starts, if any. */
    private Intent copy(String text) throws InterruptedException {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return nextStartedService();
    }

    /**
     * The listener works on its own thread, so this polls 30 times with a 100 ms sleep, about 3
     * seconds, running the main looper each time. It returns null when nothing starts in that
     * time.
     */
    private Intent nextStartedService() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle();
            Intent started = shadowOf(activity).getNextStartedService();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    private FloatingFaceBubbleService openWindow(String text) throws InterruptedException {
        Intent started = copy(text);
        assertEquals(FloatingFaceBubbleService.class.getName(), started.getComponent().getClassName());
        FloatingFaceBubbleService window = Robolectric.buildService(FloatingFaceBubbleService.class, started).create().get();
        idle();
        // Being attached shows that the service really added its layout to the window.
        assertTrue(window.applayout.isAttachedToWindow());
        return window;
    }

    private String clip() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @After
    public void turnOff() throws InterruptedException {
        if (ClipboardMaster.work) {
            MaterialDialog dialog = menu(R.id.services);
            assertEquals(context.getString(R.string.instant_transfer_off), dialog.getContentView().getText().toString());
            press(dialog, DialogAction.POSITIVE);
        }
        listener().join(3000);
        assertFalse(listener().isAlive());
    }

    @Test
    public void encryptPutsTheCodeOnTheClipboardAndClosesTheWindow() throws InterruptedException {
        launch();
        setKey("key", "12");
        turnOn();
        FloatingFaceBubbleService window = openWindow("secret");
        assertEquals("secret", ((EditText) window.applayout.findViewById(R.id.clipboardText)).getText().toString());
        assertEquals("key", ((EditText) window.applayout.findViewById(R.id.key)).getText().toString());
        // The window takes the key and offset already set on the screen.
        assertEquals("12", ((EditText) window.applayout.findViewById(R.id.offset)).getText().toString());

        click(window.applayout, R.id.encrypt);
        String code = clip();
        assertFalse(code.equals("secret"));
        assertEquals(context.getString(R.string.copied_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(window.applayout.isAttachedToWindow());
        assertTrue(shadowOf(window).isStoppedBySelf());
        // The code the window itself put on the clipboard must not open a new window.
        assertNull(nextStartedService());

        // The main screen, with the same key and offset, reads the copied code back.
        assertEquals("secret", press(R.id.de, code));
    }

    @Test
    public void theSharedScreenHandsItsKeyAndOffsetToTheWindow() throws InterruptedException {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared");
        IntentManager shared = Robolectric.buildActivity(IntentManager.class, share).setup().get();
        // Pointing activity at the share screen makes setKey and turnOff act on that screen.
        activity = shared;
        setKey("from share", "7");
        turnOn();
        FloatingFaceBubbleService window = openWindow("secret");
        assertEquals("from share", ((EditText) window.applayout.findViewById(R.id.key)).getText().toString());
        assertEquals("7", ((EditText) window.applayout.findViewById(R.id.offset)).getText().toString());
        click(window.applayout, R.id.encrypt);

        assertEquals("secret", press(R.id.de, clip()));
    }

    @Test
    public void decryptOpensTheResultWindowWhoseCopyTakesTheText() throws InterruptedException {
        launch();
        setKey("key", "3");
        // The code is made on the screen before the service is on, so copying it later is the
        // first clip the listener sees.
        String code = press(R.id.en, "hidden text");
        turnOn();

        FloatingFaceBubbleService window = openWindow(code);
        click(window.applayout, R.id.decrypt);
        assertTrue(shadowOf(window).isStoppedBySelf());
        // Decrypting closes the floating window and starts ResultService instead.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ResultService.class.getName(), started.getComponent().getClassName());

        ResultService result = Robolectric.buildService(ResultService.class, started).create().get();
        idle();
        assertEquals("hidden text", ((TextView) result.applayout.findViewById(R.id.result)).getText().toString());
        click(result.applayout, R.id.copy);
        assertEquals("hidden text", clip());
        // Copying from the result window must not start the floating window again.
        assertNull(nextStartedService());
        click(result.applayout, R.id.close);
        assertFalse(result.applayout.isAttachedToWindow());
    }

    @Test
    public void emptyKeyMarksTheFieldAndKeepsTheWindow() throws InterruptedException {
        launch();
        turnOn();
        FloatingFaceBubbleService window = openWindow("secret");
        EditText key = window.applayout.findViewById(R.id.key);
        assertEquals("", key.getText().toString());
        click(window.applayout, R.id.encrypt);
        assertEquals(context.getString(R.string.no_input_key), key.getError().toString());
        // A refused encrypt leaves the clipboard as it was.
        assertEquals("secret", clip());
        assertTrue(window.applayout.isAttachedToWindow());
        click(window.applayout, R.id.close);
        assertFalse(window.applayout.isAttachedToWindow());
    }

    @Test
    public void turnsOffAndOnAgain() throws InterruptedException {
        launch();
        turnOn();
        turnOff();
        // While the service is off, a copy starts nothing within the 3 s polling time.
        assertNull(copy("while off"));
        turnOn();
        assertNotNull(copy("on again"));
    }

    @Test
    public void aCopiedLinkOpensTheWindowAndTheListenerKeepsRunning() throws InterruptedException {
        launch();
        turnOn();
        // A clip holding a URI instead of text still opens the window, and a later text copy
        // proves that the listener thread survived it.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/")));
        assertNotNull(nextStartedService());
        assertNotNull(copy("after the link"));
    }

    @Test
    public void aRecreatedScreenTakesOverTheRunningListenerAndTurnsItOff() throws InterruptedException {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        turnOn();
        ClipboardMaster running = listener();
        activity = screen.recreate().get();
        // The recreated screen is stored in the static ClipboardMaster.activity, so turning off
        // from it must also end the thread the old screen started.
        assertSame(activity, ClipboardMaster.activity);
        turnOff();
        running.join(3000);
        assertFalse(running.isAlive());
    }
}
