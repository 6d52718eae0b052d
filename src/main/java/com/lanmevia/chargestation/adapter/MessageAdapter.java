/*
 * Lists messages with their content and date. Unread titles use the title colour and read ones the
 * grey content colour. The constructor registers the adapter as the ListView's click listener. A
 * tap marks the message read in memory and in MessageDatabase, greys the tapped row at once, and
 * opens ActivityMyMessageDetail with the message object under FROM_MESSAGE_MESSAGE_OBJ.
 */
package com.lanmevia.chargestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityMyMessageDetail;
import com.lanmevia.chargestation.bean.JsonMyMessage;
import com.lanmevia.chargestation.db.MessageDatabase;

import java.util.List;

public class MessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key under which the tapped JsonMyMessage is passed to the detail screen.
     */
    public static final String FROM_MESSAGE_MESSAGE_OBJ = "FROM_MESSAGE_MESSAGE_OBJ";
    private LayoutInflater mInflater;

    private List<JsonMyMessage> data;
    private Context context;
    private MessageDatabase messageDB;

    public MessageAdapter(final Context context, ListView listView, List<JsonMyMessage> data, MessageDatabase messageDB) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        listView.setOnItemClickListener(this);
        this.messageDB = messageDB;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        JsonMyMessage item = data.get(position);
        // Only the first tap on an unread message writes to the database. The tapped row's title
        // is recoloured directly, so the change shows without redrawing the list.
        if (!item.isRead) {
            item.isRead = true;
            TextView tvMessageContent = (TextView) view.findViewById(R.id.item_message_title);
            tvMessageContent.setTextColor(ContextCompat.getColorStateList(context, R.color.tj_text_content_9));
            messageDB.setMessageReaded(item.id,true);
        }
        Intent intent = new Intent(context, ActivityMyMessageDetail.class);
        intent.putExtra(FROM_MESSAGE_MESSAGE_OBJ, item);
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's own id as the row id, not its position.
        JsonMyMessage item = data.get(position);
        return item.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // No holder is cached, so both TextViews are looked up on every call.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_message, parent, false);
        }
        TextView tvMessageDate = (TextView) view.findViewById(R.id.item_message_time);
        TextView tvMessageTitle = (TextView) view.findViewById(R.id.item_message_title);
        JsonMyMessage item = data.get(position);
        tvMessageTitle.setText(item.content);

        tvMessageDate.setText(item.date);
        // The colour is set on both branches because a recycled row may still carry the other
        // state's colour.
        if (item.isRead) {
            tvMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.tj_text_content_9));
        } else {
            tvMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.tj_text_title));
        }
        return view;
    }

}
