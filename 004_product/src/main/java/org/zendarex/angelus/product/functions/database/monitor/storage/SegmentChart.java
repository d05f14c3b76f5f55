/*
 * Turns a grouped query result of owner, segment type and count rows into a bar chart model, with
 * owners as categories and one series per segment type. load() regroups the rows into a two-level
 * map keyed by owner and then by segment type. fillSeries() turns that map into series and
 * category elements on the single model that getModel() exposes. load() does not clear the model
 * itself; clear() empties its series and categories.
 */
package org.zendarex.angelus.product.functions.database.monitor.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;

public class SegmentChart {
	
	/**
	 * Created once and reused: clear() and load() both act on this same instance, which is the one
	 * getModel() returns.
	 */
	private CategoryPlotModel model = new CategoryPlotModel();

	public void clear() {
		if(model != null){
			model.removeAllSeries();
			model.clearAllCategoryElements();
		}
	}

	@SuppressWarnings("unchecked")
	public void load(SqlResult sqlResult) {

		if (sqlResult == null || sqlResult.getRows() == null) {
			return;
		}

		// 元素 - rows的结构为分组统计，与模型输入不一致
		// 首先解析并统计
		Object obj = sqlResult.getData();
		if (obj instanceof List) {

			// 检测到List时，转成List<Object>
			List<Object> rows = (List<Object>) obj;

			LinkedHashMap<String, LinkedHashMap<String, Double>> datas = new LinkedHashMap<String, LinkedHashMap<String, Double>>();

			// 循环，解析出对象
			for (int i = 0; i < rows.size(); i++) {
				Object objRow = rows.get(i);
				if (objRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) objRow;
					// 统计
					String owner = (String) row.get("OWNER");
					String segmentType = (String) row.get("SEGMENT_TYPE");
					Object countObj = row.get("COUNT");

					// The first numeric row of an owner creates that owner's inner map. An owner
					// whose rows never carry a numeric COUNT is never stored, so it never becomes
					// a category.
					LinkedHashMap<String, Double> categorySet = datas.get(owner);
					if (categorySet == null) {
						categorySet = new LinkedHashMap<String, Double>();
					}
					if (countObj != null && countObj instanceof Number) {
						// A repeated segment type for the same owner replaces the earlier count
						// rather than adding to it.
						categorySet.put(segmentType, ((Number) countObj).doubleValue());
						datas.put(owner, categorySet);
					}
				}
			}

			// Series填充
			fillSeries(datas);
			
			
		}
	}

	/**
	 * 拼成规范的模型
	 * 
	 * @param datas
	 * 
	 */
	private void fillSeries(LinkedHashMap<String, LinkedHashMap<String, Double>> datas) {

		// An empty map returns before any series or categories are touched.
		if(datas == null || datas.size()<=0){
			return;
		}
		// 设置一个Series集合
		LinkedHashMap<String, CategoryPlotSeries> series = new LinkedHashMap<String, CategoryPlotSeries>();
		ArrayList<String> categoryItems = new ArrayList<String>();

		// Series are created first, in first-seen order of segment type, and shared across owners.
		Iterator<String> iterOwners = datas.keySet().iterator();
		while (iterOwners.hasNext()) {
			Iterator<String> iterNames = datas.get(iterOwners.next()).keySet().iterator();
			while (iterNames.hasNext()) {
				String seriesName = iterNames.next();
				if (series.get(seriesName) == null) {
					CategoryPlotSeries categorySerie = new CategoryPlotSeries(seriesName, seriesName);
					categorySerie.setSeriesType(CategoryPlotSeries.BAR);
					series.put(seriesName, categorySerie);
				}
			}
		}

		// 循环一级
		Iterator<String> iter = datas.keySet().iterator();
		// For rows (A, TABLE, 3), (A, INDEX, 2) and (B, TABLE, 5), this gives categories A and B,
		// with TABLE values 3, 5 and INDEX values 2, 0. Every series therefore has as many values
		// as there are categories.
		while (iter.hasNext()) {
			String category = iter.next();
			categoryItems.add(category);

			// 二级
			LinkedHashMap<String, Double> categorySet = datas.get(category);

			Iterator<String> iterSet = series.keySet().iterator();
			while (iterSet.hasNext()) {

				String seriesName = iterSet.next();
				// Every series gets one value per owner, in owner order; an owner without
				// that segment type counts as zero.
				CategoryPlotSeries categorySerie = series.get(seriesName);
				Double value = categorySet.get(seriesName);

				categorySerie.insertValue(value != null ? value : Double.valueOf(0));
			}

		}

		// Series填充
		if(series.size()>0){
			Iterator<String> iterSeries = series.keySet().iterator();
			while (iterSeries.hasNext()) {
				
				CategoryPlotSeries acs = series.get(iterSeries.next());
				model.putSeries(acs.getKey(), acs);
			}
		}

		// 横向标添加
		model.setCategoryElements(categoryItems);
	}

	public CategoryPlotModel getModel() {
		return model;
	}
}
