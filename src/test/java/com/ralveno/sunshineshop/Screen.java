/*
 * Lists what a Robolectric screen shows as strings, finds a visible view by its exact text and
 * reads the latest toast, so tests can check the screen without knowing view ids. Each of texts
 * and withText walks the view tree depth-first from a decor view or any root, in child order. Both
 * stop at a view that is not VISIBLE, so a hidden group also hides everything under it. print
 * dumps a list of such texts under a title.
 */
package com.ralveno.sunshineshop;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows: the texts of its visible TextViews, and finds a view by its text. */
public final class Screen {

    private Screen() {
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that has been laid out with zero width and height counts as hidden. Before the
        // first layout, isLaidOut is false, so a zero size does not hide it.
        if (view.getVisibility() != View.VISIBLE || (view.isLaidOut() && view.getWidth() == 0 && view.getHeight() == 0)) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.toString().trim().length() > 0) {
                // Text is trimmed, so "  Save " is listed as "Save". Whitespace-only text falls
                // through to the hint.
                out.add(text.toString().trim());
            } else if (hint != null && hint.length() > 0) {
                // An empty field shows its hint in brackets, untrimmed: hint "Name" gives
                // "[Name]".
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The visible view whose text is exactly the given one, or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the view's own visibility is checked here, not the zero-size rule used by collect.
        // The trimmed text must match exactly, hints are ignored, and the first match in tree
        // order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's toasts carry their own TextView), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // When the toast's view is a TextView, its text is read directly. Otherwise the shadow's
        // recorded toast text is used.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    public static void print(String title, List<String> texts) {
        System.out.println("== " + title);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
