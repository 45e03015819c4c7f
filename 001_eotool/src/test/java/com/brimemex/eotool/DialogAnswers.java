/*
 * A background thread started by answer waits for each modal JDialog, records its label and
 * text-field texts, and applies the next step on the event dispatch thread. It then waits for that
 * dialog to close before looking for the next one. The steps come from press, enter and choose,
 * which locate their component with find. A test must call answer before the code that shows the
 * dialogs, and must call texts afterwards so that the wait ends and any failure from the thread is
 * rethrown.
 */
package com.brimemex.eotool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers, from another thread, the modal dialogs that the code under test opens: one step for each dialog, in order.
 * The texts of each dialog (its labels and text fields) are kept for the test to check.
 */
public final class DialogAnswers {
    /**
     * Synchronized because it is filled on the event dispatch thread and read by the test thread.
     */
    private final List<String> texts = Collections.synchronizedList(new ArrayList<>());
    private final Thread thread;
    /**
     * Set by the worker thread and read by texts on the test thread; the worker catches any
     * Throwable, including a failed assertion inside a step.
     */
    private volatile Throwable failure;

    @SafeVarargs
    public static DialogAnswers answer(Consumer<JDialog>... steps) {
        return new DialogAnswers(steps);
    }

    private DialogAnswers(Consumer<JDialog>[] steps) {
        thread = new Thread(() -> {
            try {
                for (Consumer<JDialog> step : steps) {
                    JDialog dialog = nextDialog();
                    // A dialog answered before its own shown event is handled can lose the answer.
                    Thread.sleep(300);
                    SwingUtilities.invokeAndWait(() -> {
                        texts.add(text(dialog));
                        step.accept(dialog);
                    });
                    // Waiting for the dialog to close keeps nextDialog from returning this same
                    // dialog again for the following step.
                    while (dialog.isShowing()) {
                        Thread.sleep(20);
                    }
                }
            } catch (Throwable e) {
                failure = e;
            }
        });
        thread.start();
    }

    private static JDialog nextDialog() throws InterruptedException {
        // Polls every 20 ms, with the sleep as the loop's update step, for up to 10 seconds, and
        // returns the first showing modal dialog in Window.getWindows order.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
                    return (JDialog) window;
                }
            }
        }
        throw new AssertionError("no dialog was shown");
    }

    /** Waits until every step has run; answers the texts of the dialogs, in order. */
    public List<String> texts() throws Throwable {
        // Waits at most 30 seconds; after that it returns the texts collected so far.
        thread.join(30000);
        if (failure != null) {
            throw failure;
        }
        return texts;
    }

    private static String text(Component component) {
        String text = component instanceof JLabel ? ((JLabel) component).getText() + "\n" : component instanceof JTextField ? ((JTextField) component).getText() + "\n" : "";
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                text += text(child);
            }
        }
        return text;
    }

    static <T> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            // A non-null text is compared through AbstractButton, so callers pass a text only with
            // button types.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            // Searches depth first; the first match in component order wins.
            T found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Consumer<JDialog> press(String label) {
        // When no button has the label, find returns null and the step fails, and texts rethrows
        // that failure.
        return dialog -> find(dialog, AbstractButton.class, label).doClick();
    }

    public static Consumer<JDialog> enter(String value, String label) {
        return dialog -> {
            // Fills the first text component found, whatever it is labelled.
            find(dialog, JTextComponent.class, null).setText(value);
            press(label).accept(dialog);
        };
    }

    public static Consumer<JDialog> choose(File... files) {
        return dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, null);
            chooser.setSelectedFiles(files);
            // Accepts the selection as if the approve button were pressed.
            chooser.approveSelection();
        };
    }
}
