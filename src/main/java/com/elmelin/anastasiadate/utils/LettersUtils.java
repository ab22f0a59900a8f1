package com.elmelin.anastasiadate.utils;

import android.content.Context;
import android.text.TextUtils;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts of letters: a plain letter carries its own subject and text; a system letter takes them
 * from the template of its type, with the names and the credits filled in.
 */
public final class LettersUtils {
    /**
     * Group 1 is an absolute http or https URL inside a double-quoted href, in any letter case.
     */
    private static final Pattern LINK = Pattern.compile("href=\"(https?://[^\"]*)\"", Pattern.CASE_INSENSITIVE);
    /** Path parts of site links and the screens that open them instead, first match wins. */
    private static final String[][] SCREENS = {{"/online", "search-result-online"}, {"/search", "search"},
            {"/inbox", "mail-inbox"}, {"/mail", "mail-inbox"}, {"/profile", "profile"}};

    private LettersUtils() {
    }

    /**
     * Null, empty and whitespace-only texts are all invalid.
     */
    public static boolean letterContentIsValid(String text) {
        return text != null && !TextUtils.isEmpty(text.trim());
    }

    @SuppressWarnings("rawtypes")
    public static String subjectForLetter(Context context, Letter letter, List templates) {
        final MailTemplate template = template(letter, templates);
        // A matching template's subject wins over the letter's own, and a null subject becomes "".
        final String subject = template == null ? letter.subject() : template.subject();
        return subject == null ? "" : subject;
    }

    @SuppressWarnings("rawtypes")
    public static String bodyForLetter(Context context, String userName, Letter letter, List templates,
                                       String smallestCreditsAmount) {
        final MailTemplate template = template(letter, templates);
        if (template == null) {
            return letter.body() == null ? "" : letter.body();
        }
        // Every occurrence of each placeholder is replaced. When the letter has no lady, the lady
        // name becomes empty.
        return template.body().replace("__user_name__", String.valueOf(userName))
                .replace("__lady_name__", letter.lady() == null ? "" : String.valueOf(letter.lady().name()))
                .replace("__credits__", String.valueOf(smallestCreditsAmount));
    }

    /**
     * Points links to the site's pages at the app's own screens ("mobile:..."); any other site
     * link becomes "mobile:site-link".
     */
    public static String updateLinksToScreens(String html) {
        final Matcher matcher = LINK.matcher(html);
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            final String path = matcher.group(1).replaceFirst("^https?://[^/]*", "").toLowerCase(Locale.US);
            String screen = "site-link";
            for (String[] candidate : SCREENS) {
                if (path.startsWith(candidate[0])) {
                    screen = candidate[1];
                    break;
                }
            }
            // appendReplacement treats "$" and "\" specially; no screen name contains either.
            matcher.appendReplacement(result, "href=\"mobile:" + screen + "\"");
        }
        // Keeps the text after the last link. Html with no links comes back unchanged.
        matcher.appendTail(result);
        return result.toString();
    }

    @SuppressWarnings("rawtypes")
    private static MailTemplate template(Letter letter, List templates) {
        // A plain letter of type "letter" never uses a template, and without templates every
        // letter keeps its own text.
        if ("letter".equals(letter.type()) || templates == null) {
            return null;
        }
        for (Object template : templates) {
            // The first template of the same type wins. Every element must be a MailTemplate, or
            // the cast throws.
            if (((MailTemplate) template).type().equals(letter.type())) {
                return (MailTemplate) template;
            }
        }
        return null;
    }
}
