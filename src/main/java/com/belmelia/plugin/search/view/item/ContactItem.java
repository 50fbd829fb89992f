/*
 * Builds the suggestion row for a contact: the name and the number, both highlighted against the
 * keyword, plus the contact's photo or a default picture. Tapping the row looks the contact up
 * again through ContactIndex and opens it in the system contacts viewer. If the contact is gone or
 * no activity can show it, a "not found" toast appears instead. Tapping the call icon dials the
 * stored number directly. Both taps notify the outer click listener, but the row does so only
 * after the viewer has been launched.
 */
package com.belmelia.plugin.search.view.item;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.search.R;
import com.belmelia.plugin.search.model.SearchResult;
import com.belmelia.plugin.search.config.ColorConfig;
import com.belmelia.plugin.search.lookup.ContactIndex;
import com.belmelia.plugin.search.utils.ViewUtil;

public class ContactItem extends SuggestionItem {
    /**
     * Search hit behind this row. id addresses the contact, digits is the number shown and dialed,
     * and icon receives photo bytes during createView.
     */
    public SearchResult contact;

    public ContactItem(SearchResult contact){
        this.contact = contact;
    }

    @Override
    public View createView(final Context context, String keyword) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.action_search_sugesstion_list_contact, null);

        ImageView iv = (ImageView) view.findViewById(R.id.sugesstion_local_list_img);
        ImageView callIcon = (ImageView) view.findViewById(R.id.sugesstion_local_icon);
        TextView tvTitle = (TextView) view.findViewById(R.id.sugesstion_local_list_title);
        TextView tvDesc = (TextView) view.findViewById(R.id.sugesstion_local_list_desc);

        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at click time because the contact may have been deleted since
                // the search ran.
                if(ContactIndex.findContact(context, String.valueOf(contact.id)) != null){
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.id);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        context.startActivity(intent);
                        // Reached only after startActivity returns, so the outer listener is
                        // skipped when the launch throws.
                        if(clickListener != null){
                            clickListener.onClick(v);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.msearch_widget_contact_not_found, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, R.string.msearch_widget_contact_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        };
        callIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick(v);
                }

                // ACTION_CALL places the call without a confirmation screen and needs the
                // CALL_PHONE permission. The outer listener has already run by this point.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.digits));
                context.startActivity(intent);
            }
        });

        tvTitle.setText(contact.title);
        ViewUtil.highlightMatch(tvTitle, keyword, ColorConfig.defaultTextColor);
        tvDesc.setText(contact.digits);
        ViewUtil.highlightMatch(tvDesc, keyword, ColorConfig.defaultTextColor);

        // Photo bytes are looked up by contact.lastUsed and stored on the result, replacing any
        // earlier value each time the view is built.
        contact.icon = ContactIndex.getPhotoBytes(context, contact.lastUsed);
        if(contact.icon != null){
            // decodeByteArray returns null for bytes it cannot decode, which leaves the image
            // empty.
            iv.setImageBitmap(BitmapFactory.decodeByteArray(contact.icon, 0, contact.icon.length));
        }else{
            iv.setImageResource(R.drawable.action_search_default_photo);
        }

        view.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Stores the listener in the inherited field that both click handlers above read.
     */
    @Override
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

}
