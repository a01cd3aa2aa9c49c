/*
 * Shows a fixed list of contact id strings in a ListView. onCreate sets the layout, and then
 * initView binds an adapter that reads straight from the contactIds array and recycles row views
 * through a ViewHolder kept in each row's tag.
 */
package com.alibaba.android.luffy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.base.BaseActivity;

@Route(path = "/rainbow/profile/contacts")
public class ContactsActivity extends BaseActivity {

    private ListView listView;

    /**
     * Backing data for the list; the adapter reads it by position, so its order is the on-screen
     * order and its length is the row count.
     */
    private String[] contactIds = new String[]{"1201", "903", "701", "602", "601", "501","401", "3704"};


    private void initView() {
        listView = findViewById(R.id.ac_listview);
        listView.setAdapter(new ContactAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contactIds.length;
        }

        @Override
        public Object getItem(int position) {
            return contactIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when no recycled view is offered, and caches its TextView in the
            // tag so later rebinds skip findViewById; the else branch relies on every recycled row
            // carrying that tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.item_contacts, null);
                viewHolder.idText = convertView.findViewById(R.id.ic_id);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.idText.setText(contactIds[position]);
            return convertView;
        }

        private class ViewHolder {
            TextView idText;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // Must run after setContentView, because before the layout is set findViewById finds no
        // list.
        initView();
    }
}
