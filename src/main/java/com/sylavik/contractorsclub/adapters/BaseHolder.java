/*
 * Generic RecyclerView holder; setData does nothing here, leaving item binding to subclasses.
 */
package com.sylavik.contractorsclub.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }


    public void setData(T data){

    }
}
