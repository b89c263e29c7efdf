// Stand-in for the app's bundled pull-to-refresh cart list: a plain ListView without a refresh
// header, so ending a refresh and stamping its time have nothing to show.
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XListViewCart extends ListView {

    public XListViewCart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopRefresh() {
    }

    public void setRefreshTime() {
    }

    public interface IXListViewListenerCart {
        void onRefresh(int id);

        void onLoadMore(int id);
    }
}
