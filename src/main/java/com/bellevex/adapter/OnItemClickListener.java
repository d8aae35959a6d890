/*
 * Callback given the clicked row's holder, item and adapter position.
 */
package com.bellevex.adapter;

public interface OnItemClickListener<T> {

    public void onItemClick(BaseViewHolder holder, T data, int position);
}
