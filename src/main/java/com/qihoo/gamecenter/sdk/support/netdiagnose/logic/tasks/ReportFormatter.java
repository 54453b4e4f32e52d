package com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks;

/**
 * Layout of the diagnosis report's text.
 */
public class ReportFormatter {

    /** Each line of text moved in by four spaces per level. */
    public static String indent(String text, int level) {
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < level; i++) {
            pad.append("    ");
        }
        // For example, indent("a\nb\n", 1) gives "    a\n    b\n": the pad after the last newline
        // is trimmed.
        return pad + text.replace("\n", "\n" + pad).replaceAll(" +$", "");
    }
}
