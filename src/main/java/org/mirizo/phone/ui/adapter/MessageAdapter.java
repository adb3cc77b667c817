/*
 * Binds message records to list rows in three layouts: a text row, an image row and a load-more
 * footer. getItemViewType picks the layout from the record's category and the footer flag, and
 * getView reuses a recycled row of that layout through its tagged holder, filling it from the
 * record's first message_info entry. The footer is one shared FootView built on first use; its
 * status goes back to 0 whenever it is drawn and can be changed later through setLoadMoreStatus.
 */
package org.mirizo.phone.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.mirizo.phone.bean.MessageInfo;
import org.mirizo.phone.util.DensityUtil;
import org.mirizo.phone.ui.view.FootView;
import org.mirizo.phone.util.Logger;
import org.mirizo.phones.R;

/**
 * Adapter for the message list; the last row is a footer while the footer is enabled.
 */
public class MessageAdapter extends BaseListAdapter<MessageInfo.DataBean> {

    /**
     * View type values double as category codes: category 0 maps to the text row and 1 to the
     * image row.
     */
    private static final int TYPE_MESSAGE_TEXT = 0;
    private static final int TYPE_MESSAGE_IMAGE = 1;
    private static final int TYPE_FOOT = 2;

    protected FootView footView;
    protected boolean footEnabled = true;

    /**
     * Images are cached in memory and on disk, decoded as RGB_565 and drawn with corner radius 10;
     * message_bg shows while loading and when the URL is null or empty.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.message_bg)
            .showImageForEmptyUri(R.drawable.message_bg)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();


    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three types returned below, since the list keeps a recycle pool per type
        // and passes getView only a convertView of the same type, which keeps the holder casts on
        // getTag valid.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // While the footer is on, the last element of items is drawn as the footer rather than as
        // a message: with 5 items, positions 0 to 3 are messages and position 4 is the footer.
        if (isShowLoadMore() && position == items.size() - 1) {
            Logger.info("MessageAdapter getView position" + position + "fot" + items.size());
            return TYPE_FOOT;
        }

        // Category is parsed from text, so a non-numeric value throws NumberFormatException; any
        // number other than 1, such as 7, falls through to the text layout.
        int category = Integer.valueOf(items.get(position).getCategory());

        if (category == TYPE_MESSAGE_TEXT) {
            return TYPE_MESSAGE_TEXT;

        } else if (category == TYPE_MESSAGE_IMAGE) {
            return TYPE_MESSAGE_IMAGE;

        }

        return TYPE_MESSAGE_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (type == TYPE_FOOT) {
            // The footer ignores convertView and returns the shared footView.
            return createFootView(parent);
        }

        MessageInfo.DataBean.MessageInfoBean messageInfoBean = null;
        List<MessageInfo.DataBean.MessageInfoBean> messageInfos = items.get(position).getMessage_info();

        // Only the first entry is shown; a null or empty list leaves the title and body blank and
        // the image URL null.
        if (messageInfos != null && messageInfos.size() != 0) {
            messageInfoBean = messageInfos.get(0);
        }

        MessageInfo.DataBean data = items.get(position);

        switch (type) {

            case TYPE_MESSAGE_TEXT: {

                TextHolder textHolder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_message_text_type, null);
                    textHolder = new TextHolder();

                    textHolder.icon = (ImageView) convertView.findViewById(R.id
                            .id_fragment_new_message_icon);
                    textHolder.title = (TextView) convertView.findViewById(R.id
                            .id_fragment_message_title_tv);
                    textHolder.content = (TextView) convertView.findViewById(R.id
                            .id_fragment_message_content_tv);

                    convertView.setTag(textHolder);
                } else {

                    textHolder = (TextHolder) convertView.getTag();

                }

                textHolder.title.setText(messageInfoBean == null ? "" : messageInfoBean.getTitle
                        ());
                textHolder.content.setText(messageInfoBean == null ? "" : messageInfoBean.getBody
                        ());

                // An is_view of "0" marks the message as unseen and shows the new-message icon;
                // otherwise the icon is hidden, which also clears it on recycled rows.
                if (data != null && data.getIs_view().equals("0")) {
                    textHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    textHolder.icon.setVisibility(View.GONE);
                }

                break;
            }
            case TYPE_MESSAGE_IMAGE: {

                ImageHolder imageHolder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_message_image_type, null);
                    imageHolder = new ImageHolder();
                    imageHolder.newMessageIcon = (ImageView) convertView.findViewById(R.id
                            .id_fragment_new_message_icon);
                    imageHolder.image = (ImageView) convertView.findViewById(R.id
                            .id_fragment_message_iv);

                    convertView.setTag(imageHolder);
                } else {
                    imageHolder = (ImageHolder) convertView.getTag();

                }

                if (data != null && (data.getIs_view().equals("0"))) {
                    imageHolder.newMessageIcon.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.newMessageIcon.setVisibility(View.GONE);

                }

                String url = messageInfoBean != null ? messageInfoBean.
                        getImage_url() : null;

                ImageLoader.getInstance().displayImage(url, imageHolder.image, imageOptions);
                break;
            }

        }

        return convertView;
    }


    public View createFootView(View parent) {

        // Built once and reused; the width comes from the screen, so context must be an Activity
        // or the cast throws ClassCastException.
        if (footView == null) {

            int width = DensityUtil.getScreenWidth((Activity) context);

            footView = new FootView(parent.getContext());

            AbsListView.LayoutParams
                    layoutParams = new AbsListView.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            footView.setPadding(0, 0, 0, 0);

            footView.setLayoutParams(layoutParams);

        }


        // Runs on every call, so each time the footer is drawn its status goes back to 0.
        setLoadMoreStatus(0);

        return footView;
    }

    public void setLoadMoreStatus(int status) {


        // Before the footer exists this is a no-op, and createFootView sets 0 when it builds it.
        if (footView != null) {
            footView.setStatus(status);
        }
    }

    public FootView getLoadMoreView() {
        return footView;
    }


    public boolean isShowLoadMore() {
        return footEnabled;
    }

    /**
     * Does not notify; call notifyDataSetChanged afterwards so row types are worked out again.
     */
    public void setShowLoadMore(boolean footEnabled) {
        this.footEnabled = footEnabled;
    }


    class TextHolder {

        ImageView icon;
        TextView title;
        TextView content;

    }


    class ImageHolder {

        ImageView image;
        ImageView newMessageIcon;

    }

}
