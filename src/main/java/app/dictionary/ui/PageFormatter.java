/*
 * Prepares a WordEntry's HTML for display and for sharing: it makes sure the page has a title,
 * inserts head meta tags before it, opens a body with colours, adds or strips the h1 header and
 * stores both results on the same entry it returns. The display HTML takes the theme's colours
 * when a theme is given; the share HTML uses fixed black text on white, an image footer and always
 * an h1. Pages whose HTML contains AppUtils.scheme are returned unchanged.
 */
package app.dictionary.ui;

import android.util.Log;

import app.model.WordEntry;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.ThemeColors;


public abstract class PageFormatter {


    public static WordEntry buildPage(boolean showHeader, WordEntry entry, Theme theme) {

        String cleanContent;

        String content = entry.getHtml();

        if (content.contains(AppUtils.scheme)) {
            return entry;
        }

        String titleStartTag = "<" + "title" + ">";
        String titleEndTag = "</" + "title" + ">";

        // 7 is the length of "<title>", so start points just after the opening tag; without one
        // it stays -1.
        int start = content.indexOf(titleStartTag);
        if (start >= 0) start += 7;
        int end = content.indexOf(titleEndTag);
        String pageTitle = "";

        // A missing title, or a closing tag before the opening one, makes the word the title;
        // start is then -1, so entry.word is not overwritten below.
        if (start < 0 || end < start) {
            content = "<title>" + entry.word + "</title>" + content;
        } else {
            pageTitle = content.substring(start, end);

        }

        cleanContent = content
                .replace(titleStartTag, "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\r\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">" + titleStartTag)
                .replace(titleStartTag, "<META HTTP-EQUIV=\"CACHE-CONTROL\" CONTENT=\"NO-CACHE\">" + titleStartTag)
                .replace(titleStartTag, "<META HTTP-EQUIV=\"PRAGMA\" CONTENT=\"NO-CACHE\">" + titleStartTag);

        // The header page always uses the default colours; the content page only gets the theme's body
        String portada = cleanContent.replace(titleEndTag, "</title><body text=\"" + ThemeColors.blackColor + "\" style=\"background-color:" + ThemeColors.whiteColor + ";\">");

        if (theme != null) {
            cleanContent = cleanContent.replace(titleEndTag, "</title><body text=\"" + theme.contentTextColor + "\" style=\"background-color:" + theme.pageBackgroundColor + ";\">");
        }

        portada += "</br><div id=\"container\"><div id=\"copyright\"><img src=\"file:///android_asset/DICCIONARIO.png\" /></div></div></br>";

        // Only a title free of tag characters replaces entry.word, after passing through
        // cleanQuery.
        if (start >= 0 && end >= start && !pageTitle.contains("<") && !pageTitle.contains(">")) {
            entry.word = StringUtils.cleanQuery(pageTitle);
        }

        if (showHeader) {
            if (!cleanContent.contains("<h1>")) {
                cleanContent = "<h1>" + entry.word + "</h1>" + cleanContent;
            }
        } else {
            if (cleanContent.contains("<h1>")) {
                // Cuts from the first <h1> through its </h1>, the +5 covering "</h1>"; replace
                // then removes every identical copy.
                String eliminado = cleanContent.substring(cleanContent.indexOf("<h1>"), cleanContent.indexOf("</h1>") + 5);
                Log.i("eliminar", eliminado);
                cleanContent = cleanContent.replace(eliminado, "");
            }
        }

        if (!portada.contains("<h1>")) {
            portada = "<h1>" + entry.word + "</h1>" + portada;
        }

        // Accents are escaped, then literal backslash-n sequences become real newlines.
        cleanContent = StringUtils.escapeHtmlAccents(cleanContent).replace("\\n", "\n");
        entry.setHtml(cleanContent);
        entry.setShareHtml(portada);

        return entry;
    }


}
