/*
 * Sets spacing around RecyclerView items, treating adapter positions as rows of four. Only the
 * first four items get no top gap. The first and fourth columns use leftPadding on their outer
 * side, and every other side uses rightPadding.
 */
package com.alibaba.android.luffy.share;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ShareDecoration extends RecyclerView.ItemDecoration{
	private int leftPadding;
	private int rightPadding;
	private int topPadding;

	public ShareDecoration(int left, int right, int top){
		leftPadding = left;
		rightPadding = right;
		topPadding = top;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
		super.getItemOffsets(outRect, view, parent, state);
		int position = parent.getChildAdapterPosition(view);
		if(position < 4){
			outRect.top = 0;
		}else{
			outRect.top = topPadding;
		}
		// Position 5 gives 5 % 4 == 1, so both sides get rightPadding, and, being past the first
		// four, its top gets topPadding.
		if(position % 4 ==  0){
			outRect.left = leftPadding;
			outRect.right = rightPadding;
		}else if(position % 4 == 1){
			outRect.left = rightPadding;
			outRect.right = rightPadding;
		}else if(position % 4 == 2){
			outRect.left = rightPadding;
			outRect.right = rightPadding;
		}else {
			outRect.left = rightPadding;
			outRect.right = leftPadding;
		}
	}
}
