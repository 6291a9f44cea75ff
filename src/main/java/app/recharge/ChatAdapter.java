/*
 * Supplies chat messages to an Android list widget through BaseAdapter, reusing each row's views
 * through a holder stored in the row's tag. For every message, applyAlignment places the bubble
 * right or left depending on whether the side string contains "right". Right-side bubbles use a
 * separate background when the sender contains "Super Admin". addMessage appends to the same list
 * the adapter reads from, so the widget shows new messages only after it is told the data changed.
 */
package app.recharge;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import fendaRia.v4.sbspremium_demo.R;

public class ChatAdapter extends BaseAdapter {
    private final Activity context;
    private final List<ChatMessage> messages;

    /**
     * Caches the four views of a chat row so findViewById runs only when a row is first inflated.
     */
    private static class ChatViewHolder {
        public LinearLayout bubble;
        public LinearLayout content;
        public TextView info;
        public TextView message;
    }

    public ChatAdapter(Activity activity, List<ChatMessage> list) {
        this.context = activity;
        this.messages = list;
    }

    private ChatViewHolder createViewHolder(View view) {
        ChatViewHolder chatViewHolder = new ChatViewHolder();
        chatViewHolder.message = view.findViewById(R.id.txtMessage);
        chatViewHolder.content = view.findViewById(R.id.content);
        chatViewHolder.bubble = view.findViewById(R.id.contentWithBackground);
        chatViewHolder.info = view.findViewById(R.id.txtInfo);
        return chatViewHolder;
    }

    /**
     * Sets every alignment property on each call, because a recycled row may still carry the other
     * side's settings.
     */
    private void applyAlignment(ChatViewHolder chatViewHolder, String side, String sender) {
        int gravity;
        RelativeLayout.LayoutParams layoutParams;
        if (side.contains("right")) {
            if (sender.contains("Super Admin")) {
                chatViewHolder.bubble.setBackgroundResource(R.drawable.reply_admin);
            } else {
                chatViewHolder.bubble.setBackgroundResource(R.drawable.reply);
            }
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) chatViewHolder.bubble.getLayoutParams();
            // Gravity 5 is Gravity.RIGHT, pushing the bubble to the right edge.
            layoutParams2.gravity = 5;
            chatViewHolder.bubble.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) chatViewHolder.content.getLayoutParams();
            // Rule 9 is ALIGN_PARENT_LEFT; passing 0 clears it before rule 11, ALIGN_PARENT_RIGHT,
            // is added, since both at once would stretch the content.
            layoutParams3.addRule(9, 0);
            layoutParams3.addRule(11);
            gravity = 5;
            layoutParams = layoutParams3;
        } else {
            chatViewHolder.bubble.setBackgroundResource(R.drawable.complain);
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) chatViewHolder.bubble.getLayoutParams();
            // Gravity 3 is Gravity.LEFT for messages on the other side.
            layoutParams4.gravity = 3;
            chatViewHolder.bubble.setLayoutParams(layoutParams4);
            RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) chatViewHolder.content.getLayoutParams();
            // Clears ALIGN_PARENT_RIGHT left over from a recycled right-side row, then aligns to
            // the parent's left.
            layoutParams5.addRule(11, 0);
            layoutParams5.addRule(9);
            gravity = 3;
            layoutParams = layoutParams5;
        }
        chatViewHolder.content.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) chatViewHolder.message.getLayoutParams();
        // Message and info text follow the same side as the bubble.
        layoutParams6.gravity = gravity;
        chatViewHolder.message.setLayoutParams(layoutParams6);
        LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) chatViewHolder.info.getLayoutParams();
        layoutParams7.gravity = gravity;
        chatViewHolder.info.setLayoutParams(layoutParams7);
    }

    public void addMessage(ChatMessage chatMessage) {
        this.messages.add(chatMessage);
    }

    @Override
    public ChatMessage getItem(int position) {
        // With no list, getItem returns null instead of throwing.
        if (messages != null) {
            return messages.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when messages are inserted before
        // others.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ChatMessage item = getItem(position);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        ChatViewHolder chatViewHolder;
        // A null view means no row can be reused, so one is inflated and its holder is saved in
        // the tag for later reuse.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_item_chat_message, (ViewGroup) null);
            chatViewHolder = createViewHolder(view);
            view.setTag(chatViewHolder);
        } else {
            chatViewHolder = (ChatViewHolder) view.getTag();
        }
        String sender = item.getSender();
        applyAlignment(chatViewHolder, item.getSide(), sender);
        chatViewHolder.message.setText(item.getMessage());
        // Info line shows the sender and time separated by one space, for example "Admin 10:15".
        chatViewHolder.info.setText(sender + " " + item.getTime());
        return view;
    }
}
