// Stand-in for the host framework's EODialogs: modal JOptionPane dialogs with the given button labels; the last button
// of each dialog cancels it.
package com.brimemex.eoapplication;

import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class EODialogs {
    public static class _InputData {
        private final int _operation;
        private final String _value;

        _InputData(int operation, String value) {
            _operation = operation;
            _value = value;
        }

        public int operation() {
            return _operation;
        }

        public String value() {
            return _value;
        }
    }

    /** Shows the pane and answers the index of the button pressed, or -1 for the last (cancel) button or a close. */
    private static int _run(JOptionPane pane, String title) {
        JDialog dialog = pane.createDialog(title);
        dialog.setVisible(true);
        dialog.dispose();
        Object[] options = pane.getOptions();
        int index = Arrays.asList(options).indexOf(pane.getValue());
        return index == options.length - 1 ? -1 : index;
    }

    private static int _runOptions(String title, Object message, int messageType, String... options) {
        return _run(new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null, options, options[0]), title);
    }

    public static void runErrorDialog(String title, String message) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static boolean runConfirmOperationDialog(String title, String message, String operation) {
        return _runOptions(title, message, JOptionPane.QUESTION_MESSAGE, operation, EOUserInterfaceParameters.localizedString("Cancel")) == 0;
    }

    /** Answers 0 or 1 for the two operations, -1 for Cancel. */
    public static int runChooseOperationDialog(String title, String message, String operation, String otherOperation) {
        return _runOptions(title, message, JOptionPane.QUESTION_MESSAGE, operation, otherOperation, EOUserInterfaceParameters.localizedString("Cancel"));
    }

    private static _InputData _runInput(String title, String message, String value, String... options) {
        JTextField field = new JTextField(value, 30);
        int operation = _runOptions(title, new Object[] {message, field}, JOptionPane.QUESTION_MESSAGE, options);
        return operation < 0 ? null : new _InputData(operation, field.getText());
    }

    /**
     * Answers the text entered, or null when cancelled. The field takes any length here; the key, flag and options
     * that follow the value are not used by this stand-in.
     */
    public static String runStringInputDialog(String title, String message, String operation, String cancelOperation, int maximumLength, String value, String key, boolean flag, int options) {
        _InputData data = _runInput(title, message, value, operation, cancelOperation);
        return data != null ? data.value() : null;
    }

    public static _InputData _runChooseStringInputDialog(String title, String message, String operation, String otherOperation, int maximumLength, String value, String key, boolean flag, int options) {
        return _runInput(title, message, value, operation, otherOperation, EOUserInterfaceParameters.localizedString("Cancel"));
    }
}
