package com.zenlavex.anxinyongdian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app in its host, Robolectric, the way Android starts it (the manifest's MyApplication, then
 * the launcher WelcomeActivity), with the cloud stand-in beside it, and lets a person use it from the
 * terminal. It prints the screen (each shown view with an id: its id name, text and checked state) and
 * reads commands: "click ID", "type ID TEXT", "menu ID", "back", "quit". Its name keeps it out of the
 * test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost extends AppTestBase {

    public static void main(String[] args) {
        JUnitCore.main(AppHost.class.getName());
    }

    @Test
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(start(launch()));
        while (!screens.isEmpty()) {
            Activity top = screens.peek();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                screens.push(start(next));
                continue;
            }
            if (top.isFinishing()) {
                screens.pop();
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            System.out.println("== " + top.getClass().getSimpleName() + (root == top.getWindow().getDecorView() ? "" : " (dialog)")
                    + (ShadowToast.getTextOfLatestToast() == null ? "" : "  toast: " + ShadowToast.getTextOfLatestToast()));
            print(root);
            System.out.print("> ");
            String line = in.readLine();
            if (line == null || line.equals("quit")) {
                break;
            }
            String[] word = line.trim().split(" ", 3);
            int id = word.length > 1 ? top.getResources().getIdentifier(word[1], "id", top.getPackageName()) : 0;
            View view = id == 0 ? null : root.findViewById(id);
            if (word[0].equals("back")) {
                top.onBackPressed();
            } else if (word[0].equals("menu")) {
                shadowOf(top).clickMenuItem(id);
            } else if (view == null) {
                System.out.println("no such view");
            } else if (word[0].equals("click")) {
                view.performClick();
            } else if (word[0].equals("type") && word.length == 3) {
                ((TextView) view).setText(word[2]);
            }
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
        }
        System.exit(0);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String line = "  " + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                line += ": " + ((TextView) view).getText();
            }
            if (view instanceof CompoundButton) {
                line += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
