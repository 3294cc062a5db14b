/*
 * BaseAdapter over a caller-owned list whose rows are built entirely by the OnBindingListener;
 * item ids equal positions.
 */
package com.soldaria.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 通用列表适配器，每一行由 OnBindingListener 生成
 */
public class MyViewAdapter<T> extends BaseAdapter {
    private ArrayList<T> list;
    private OnBindingListener<T> onBindingListener;

    /**
     * Keeps the caller's list reference, so later changes to that list show after
     * notifyDataSetChanged.
     */
    public MyViewAdapter(ArrayList<T> list) {
        this.list = list;
    }

    /**
     * Must be set before the list is displayed, because getView calls the listener without a null
     * check.
     */
    public void setOnBindingListener(OnBindingListener<T> onBindingListener) {
        this.onBindingListener = onBindingListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return onBindingListener.OnBinding(position, list.get(position), convertView);
    }

    public interface OnBindingListener<T> {
        /**
         * Receives the recycled convertView, which may be null, and returns the row view to
         * display.
         */
        View OnBinding(int index, T info, View convertView);
    }
}
