/*
 * Builds the chat frame from one inflated layout and wires its send and smileys buttons to a
 * Listener. Callers place the root from view() and pass the whole log to show(), which rebuilds
 * every line on each call. setAttachesView moves an attachments view into the frame's attaches
 * container, and showEnded appends a closing line and hides the input row. Every lookup goes
 * through findViewById on the one inflated view, so the layout must hold every id used here.
 */
package com.elmelin.anastasiadate.views.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.chat.ChatMessage;
import com.elmelin.anastasiadate.widget.smileys.SmileysPanel;
import com.welrotec.mdtlib.utils.LayoutUtils;

import java.util.List;

/**
 * The chat beside a live chat or a cam share: the log, the input with its send and smileys
 * buttons, and a place for attached photos.
 */
public class ChatPanel {
    /**
     * Callbacks to the owner; onSend only ever receives trimmed, non-empty text.
     */
    public interface Listener {
        void onSend(String text);

        void onSmileysClick();
    }

    private final View _view;

    public ChatPanel(Context context, final Listener listener) {
        _view = LayoutUtils.inflateLayout(context, R.layout.frame_chat);
        // Send trims the input, so "  hi " is sent as "hi"; blank or whitespace-only input is
        // ignored and stays in the field. The field is cleared before the listener runs, so a
        // listener that reads the input finds it empty.
        _view.findViewById(R.id.chat_send).setOnClickListener(v -> {
            final EditText input = _view.findViewById(R.id.chat_input);
            final String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                input.setText("");
                listener.onSend(text);
            }
        });
        _view.findViewById(R.id.chat_smileys).setOnClickListener(v -> listener.onSmileysClick());
    }

    public View view() {
        return _view;
    }

    public View input() {
        return _view.findViewById(R.id.chat_input);
    }

    /**
     * Height of the whole input row, not just the text field; it reads 0 until the row has been
     * laid out.
     */
    public int inputHeight() {
        return _view.findViewById(R.id.chat_input_row).getHeight();
    }

    /**
     * A view can have only one parent, so the attaches view is first detached from any earlier
     * container; each call adds one more child, so passing two different views shows both.
     */
    public void setAttachesView(View attaches) {
        if (attaches.getParent() != null) {
            ((ViewGroup) attaches.getParent()).removeView(attaches);
        }
        ((ViewGroup) _view.findViewById(R.id.chat_attaches)).addView(attaches);
    }

    /**
     * Shows the log; the lady's lines start with her name, smileys as their pictures when kept.
     */
    public void show(List<ChatMessage> log, String ladyName, SmileysPanel smileys) {
        final LinearLayout lines = _view.findViewById(R.id.chat_log);
        // Also removes a line added by showEnded, because each call rebuilds the log from the full
        // list.
        lines.removeAllViews();
        for (ChatMessage message : log) {
            final TextView line = new TextView(_view.getContext());
            final String author = message.mine() ? _view.getContext().getString(R.string.chat_me) : ladyName;
            // A smiley code is wrapped in colons, e.g. code "wink" gives ":wink:"; that form is
            // shown only when the message has no text.
            final String smiley = message.smiley() == null ? "" : ":" + message.smiley() + ":";
            line.setText(author + ": " + (message.text() == null ? smiley : message.text()));
            if (message.smiley() != null) {
                // The picture for the code is drawn to the right of the line's text.
                line.setCompoundDrawablesWithIntrinsicBounds(null, null, smileys.picture(message.smiley()), null);
            }
            lines.addView(line);
        }
        final ScrollView scroll = _view.findViewById(R.id.chat_log_scroll);
        // Posting defers the scroll until the new lines are laid out, so it reaches the real
        // bottom.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Says that the chat has ended and takes the input away.
     */
    public void showEnded() {
        final TextView line = new TextView(_view.getContext());
        line.setText(R.string.chat_ended);
        ((LinearLayout) _view.findViewById(R.id.chat_log)).addView(line);
        // Hiding the row stops further sends; a later show() rebuilds the log but does not bring
        // the row back.
        _view.findViewById(R.id.chat_input_row).setVisibility(View.GONE);
    }
}
