// Stand-in for the host framework's EOUserInterfaceParameters: interface flags and texts; strings are shown as given
// (there are no translation tables) and there is no icon set.
package com.brimemex.eoapplication;

import javax.swing.Icon;

public class EOUserInterfaceParameters {
    public static boolean _showDefaultDocumentActionsInWindows = true;
    public static boolean _enableSaveOnlyIfEdited = true;

    public static void setEnableSaveOnlyIfEdited(boolean flag) {
        _enableSaveOnlyIfEdited = flag;
    }

    /** This stand-in's menus always use each action's preferred accelerator. */
    public static void setOptimizeMenuAccelerators(boolean flag) {
    }

    public static String localizedString(String string) {
        return string;
    }

    public static String _localizedColon() {
        return ":";
    }

    public static String _localizedBang() {
        return "!";
    }

    public static String _localizedQuestionMark() {
        return "?";
    }

    public static String _localizedDot() {
        return ".";
    }

    public static String _localizedDots() {
        return "...";
    }

    public static String _localizedOpenBracket() {
        return "(";
    }

    public static String _localizedCloseBracket() {
        return ")";
    }

    public static Icon standardActionIcon(String name) {
        return null;
    }

    public static Icon standardSmallActionIcon(String name) {
        return null;
    }
}
