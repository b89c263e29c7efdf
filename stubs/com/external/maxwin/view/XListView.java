// Stand-in for the app's bundled pull-to-refresh list: only its listener type is used.
package com.external.maxwin.view;

public class XListView {

    public interface IXListViewListener {
        void onRefresh(int id);

        void onLoadMore(int id);
    }
}
