/*
 * Html.fromHtml calls handleTag for tags it does not render itself. An opening li starts a new
 * line when needed and writes a bullet, a closing li ends the line, and a closing ul or ol adds
 * one more line break.
 */
package com.zalmevik.consabor.utils.tools;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Adds what Html.fromHtml leaves out of lists: each &lt;li&gt; starts a line with a bullet.
 */
public class CustomTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                // Breaks only when text exists and does not already end a line, so neither the
                // first item nor the items after a closing li get a blank line:
                // "<ul><li>a</li><li>b</li></ul>" gives "• a\n• b\n\n".
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
                output.append("\u2022 ");
            } else {
                output.append('\n');
            }
        } else if ((tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) && !opening) {
            output.append('\n');
        }
    }
}
