/*
 * Groups four single-method callback interfaces: two take no argument, one receives an Object
 * result and one a String title.
 */
package com.teltato.gallery.interfaces;

public class MInterface {

    public interface onClickComplete {
        void onComplete();
    }

    public interface onTask {
        void onTaskComplete(Object o);
    }

    public interface onSelectNavigation {
        void onSelect(String title);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
