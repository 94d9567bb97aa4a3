/*
 * The builder collects a title, item strings, a listener and a cancelable flag. build() then
 * assembles a BottomSheetDialog whose content is a vertical layout: an optional title above a
 * ListView of the items. show() displays the built sheet. The sheet cannot be cancelled unless
 * applyDefaults or prepare runs before build.
 */
package com.evlanix.mobile.android.sdk.widget.dialog;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A sheet at the bottom of the screen with a title and a list of options; picking one tells the
 * listener and closes the sheet.
 */
public class BottomDialog {

    private final BottomSheetDialog dialog;

    private BottomDialog(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class BottomDialogBuilder {

        private final Context context;
        /**
         * A string resource id. 0 means no title, and build then adds no title view.
         */
        private int title;
        private List<String> items;
        private AdapterView.OnItemClickListener listener;
        private boolean cancelable;

        public BottomDialogBuilder(Context context) {
            this.context = context;
        }

        public BottomDialogBuilder setTitle(@StringRes int title) {
            this.title = title;
            return this;
        }

        public BottomDialogBuilder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public BottomDialogBuilder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Lets a touch outside the sheet, or back, close it without a choice.
         */
        public BottomDialogBuilder applyDefaults() {
            cancelable = true;
            return this;
        }

        /**
         * Does exactly what applyDefaults does.
         */
        public BottomDialogBuilder prepare() {
            return applyDefaults();
        }

        /**
         * The title, items and cancelable flag are read here, once. The listener is read only when
         * an item is clicked.
         */
        public BottomDialog build() {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (title != 0) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                // Converts 16 dp to pixels, with the cast truncating. For example, a density of
                // 1.5 gives 24 px and a density of 2.0 gives 32 px.
                int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
                titleView.setPadding(padding, padding, padding, padding);
                content.addView(titleView);
            }
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This reads the builder's field at click time. A later setOnItemClickListener
                    // on the same builder therefore changes what an already built sheet calls.
                    if (listener != null) {
                        listener.onItemClick(parent, view, position, id);
                    }
                    // The sheet closes after every pick, whether or not a listener was set.
                    dialog.dismiss();
                }
            });
            content.addView(list);
            dialog.setContentView(content);
            // The same flag controls both the back key and a touch outside the sheet.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return new BottomDialog(dialog);
        }
    }
}
