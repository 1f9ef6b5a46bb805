/*
 * Grid adapter for drink products. It reuses the set-meal adapter's cells unchanged, passing the
 * context, product list and image options to EatHomeTaoCanAdapter.
 */
package com.jalvano.adapter;

import android.content.Context;

import com.jalvano.model.ProductVO;
import com.jalvano.utils.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 饮品表格的适配器，格子与套餐相同
 */
public class EatHomeDrugsAdapter extends EatHomeTaoCanAdapter {

	public EatHomeDrugsAdapter(Context context, NoScrollGridView gridView, List<ProductVO> lstProductVOs, DisplayImageOptions options) {
		super(context, lstProductVOs, options);
	}
}
